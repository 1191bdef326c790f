package unnamed;

import java.lang.reflect.Type;

/**
 * The answer of one request: data when the backend's code is "200", else its code and message. A request that
 * can't reach the backend fails with code "-1".
 */
public interface UploadCallback<T> {
    /**
     * The envelope's type, e.g. BaseModel&lt;PlateBean&gt;, for fastjson2 to read the answer with.
     */
    Type getType();

    void onSuccess(T data);

    void onFailure(String code, String message);
}
