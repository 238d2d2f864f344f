/*
 * Copies the launch intent's extras into a WebActivity2 instance: the strings under "web_title"
 * and "web_url" go to title and url, and the int under "web_type" goes to type.
 */
package com.melsanor.commonlib.http;

import com.alibaba.android.arouter.facade.service.SerializationService;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity2$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WebActivity2 substitute = (WebActivity2) target;
        substitute.title = substitute.getIntent().getStringExtra("web_title");
        substitute.url = substitute.getIntent().getStringExtra("web_url");
        // The current field value is the default here, so when "web_type" is absent, type keeps
        // what it already holds.
        substitute.type = substitute.getIntent().getIntExtra("web_type", substitute.type);
    }
}
