/*
 * Request settings built by OKHttpOptionsBuilder and read directly by EasyOKHttp in the same
 * package. The fields are final, but the params and header maps are kept by reference, so changing
 * those maps after build changes the options too.
 */
package com.bokecc.sskt.base.net;

import java.util.Map;

/**
 * 请求参数：路径、参数、请求头、请求方式
 */
public final class EasyOptions {
    /**
     * Params are sent as a JSON body; any other method sends them as a form.
     */
    static final int METHOD_JSON = 2;

    final String path;
    final Map<String, Object> params;
    final Map<String, String> header;
    /**
     * 0 unless the builder sets a method, and 0 selects a form body.
     */
    final int method;

    private EasyOptions(OKHttpOptionsBuilder builder) {
        path = builder.path;
        params = builder.params;
        header = builder.header;
        method = builder.method;
    }

    public static final class OKHttpOptionsBuilder {
        private String path;
        private Map<String, Object> params;
        private Map<String, String> header;
        private int method;

        public OKHttpOptionsBuilder path(String path) {
            this.path = path;
            return this;
        }

        public OKHttpOptionsBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public OKHttpOptionsBuilder header(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public OKHttpOptionsBuilder method(int method) {
            this.method = method;
            return this;
        }

        public EasyOptions build() {
            return new EasyOptions(this);
        }
    }
}
