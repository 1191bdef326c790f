package unnamed;

import cn.lorlavel.wzlibrary.model.JsBean;
import cn.lorlavel.wzlibrary.view.WVJBWebView;

/**
 * A main-page message the main screen doesn't answer itself (see JsHandlerRegistry).
 */
public interface JsHandler {
    void handle(WVJBWebView webView, JsBean jsBean);
}
