package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson2.TypeReference;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.model.AMapModel;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.DashBoardBean;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import standin.Backend;
import testsupport.Page;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WzSdk.init(RuntimeEnvironment.getApplication(), SdkEnv.DEBUG);
        backend = new Backend(18086, folder.newFolder("uploads").toPath()).start();
        TokenStore.save("tk");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private <T> UploadCallback<T> callback(Type type) {
        return new UploadCallback<T>() {
            @Override
            public Type getType() {
                return type;
            }

            @Override
            public void onSuccess(T data) {
                answers.add(data);
            }

            @Override
            public void onFailure(String code, String message) {
                answers.add(code + " " + message);
            }
        };
    }

    private void uploadDashboard() throws Exception {
        File photo = folder.newFile();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "12");
        ApiClient.getInstance().upload("file/file/dashboardUpload", params, "file", photo,
                callback(new TypeReference<BaseModel<DashBoardBean>>() {
                }.getType()));
        Page.await(() -> !answers.isEmpty());
    }

    @Test
    public void anUploadCarriesItsFieldsFileAndTokenAndReadsTheAnswer() throws Exception {
        backend.answers.setProperty("odo", "12345");
        backend.answers.setProperty("adblue", "0");
        uploadDashboard();
        DashBoardBean bean = (DashBoardBean) answers.get(0);
        assertEquals("12345", bean.odo);
        assertEquals("0", bean.adblue);
        assertEquals("/files/" + bean.fileCode + ".jpg", bean.filePath);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(backend.folder.resolve(bean.fileCode + ".jpg")));
        Map<String, String> request = backend.requests.get(0);
        assertEquals("12", request.get("orderId"));
        assertEquals("tk", request.get("token"));

        answers.clear();
        backend.answers.setProperty("address", "上海市浦东新区");
        HashMap<String, String> position = new HashMap<>();
        position.put("lat", "31.2");
        position.put("lng", "121.5");
        ApiClient.getInstance().post("third/gaode/getNameByGaoDeLatLon", position,
                callback(new TypeReference<BaseModel<AMapModel>>() {
                }.getType()));
        Page.await(() -> !answers.isEmpty());
        assertEquals("上海市浦东新区", ((AMapModel) answers.get(0)).address);
        assertEquals("121.5", backend.requests.get(1).get("lng"));
    }

    @Test
    public void anotherCodeIsAFailure() throws Exception {
        backend.answers.setProperty("code.file/file/dashboardUpload", "9999");
        backend.answers.setProperty("msg.file/file/dashboardUpload", "识别失败");
        uploadDashboard();
        assertEquals(List.of("9999 识别失败"), answers);
    }

    @Test
    public void withoutATokenTheBackendRefuses() throws Exception {
        TokenStore.save(null);
        uploadDashboard();
        assertEquals("1099", String.valueOf(answers.get(0)).split(" ")[0]);
        assertNull(backend.requests.get(0).get("token"));
    }

    @Test
    public void anUnreachableBackendIsAFailure() throws Exception {
        backend.stop();
        uploadDashboard();
        assertEquals(List.of("-1 网络异常，请稍后重试"), answers);
    }
}
