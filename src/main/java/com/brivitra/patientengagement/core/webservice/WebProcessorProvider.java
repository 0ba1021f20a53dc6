package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;

/**
 * Hands out the processors that turn a web service's parameters into an HTTP request and its
 * answer into an object.
 */
public class WebProcessorProvider {

    /** Response header that carries a renewed authorization token. */
    static final String TOKEN_HEADER = "X-Epic-Authenticator";

    private WebProcessorProvider() {
    }

    /**
     * Builds the HTTP request of a web service from its URL and parameters.
     */
    public interface IRequestProcessor {
        String getMethod();

        String buildUrl(String url, Map<String, Object> parameters);

        /**
         * @return the request body, or null when the request has none.
         */
        String buildBody(Map<String, Object> parameters);

        String getContentType();
    }

    /**
     * Reads the answer of a successful web service call.
     */
    public interface IResponseProcessor<T> {
        T processResponse(Map<String, List<String>> headers, String body) throws WebServiceFailedException;
    }

    public static IRequestProcessor getRequestProcessor(RequestFormat requestFormat) {
        if (requestFormat == RequestFormat.Get) {
            return GET_PROCESSOR;
        }
        return JSON_PROCESSOR;
    }

    /**
     * @param responseFormat the format of the answer.
     * @param responseClass  the type the answer is read into; Void reads nothing, String keeps the
     *                       raw text.
     * @param context        the caller's context; a renewed token in the answer is given to its user.
     */
    public static <T> IResponseProcessor<T> getResponseProcessor(ResponseFormat responseFormat, final Class<T> responseClass, final OrganizationContext context) {
        return new IResponseProcessor<T>() {
            @Override
            public T processResponse(Map<String, List<String>> headers, String body) throws WebServiceFailedException {
                updateToken(headers, context);
                if (responseClass == null || responseClass == Void.class) {
                    return null;
                }
                if (responseClass == String.class) {
                    return responseClass.cast(body);
                }
                if (body == null || body.trim().isEmpty()) {
                    return null;
                }
                try {
                    return GsonUtil.getGson().fromJson(body, responseClass);
                } catch (JsonParseException | IllegalStateException e) {
                    throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e.getMessage(), e);
                }
            }
        };
    }

    private static void updateToken(Map<String, List<String>> headers, OrganizationContext context) {
        if (headers == null || !(context instanceof UserContext) || ((UserContext) context).getUser() == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (TOKEN_HEADER.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                ((UserContext) context).getUser().setToken(header.getValue().get(0), TokenType.MyChart);
                return;
            }
        }
    }

    private static final IRequestProcessor JSON_PROCESSOR = new IRequestProcessor() {
        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String buildUrl(String url, Map<String, Object> parameters) {
            return url;
        }

        @Override
        public String buildBody(Map<String, Object> parameters) {
            return GsonUtil.getGson().toJson(parameters);
        }

        @Override
        public String getContentType() {
            return "application/json; charset=utf-8";
        }
    };

    private static final IRequestProcessor GET_PROCESSOR = new IRequestProcessor() {
        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String buildUrl(String url, Map<String, Object> parameters) {
            if (parameters.isEmpty()) {
                return url;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                if (parameter.getValue() != null) {
                    builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
                }
            }
            return builder.build().toString();
        }

        @Override
        public String buildBody(Map<String, Object> parameters) {
            return null;
        }

        @Override
        public String getContentType() {
            return null;
        }
    };
}
