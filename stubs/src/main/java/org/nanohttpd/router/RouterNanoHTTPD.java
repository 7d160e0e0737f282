package org.nanohttpd.router;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for nanohttpd 3's RouterNanoHTTPD (nanolets): routes a request by its path to a new
 * instance of the handler class added for it; ":name" segments reach the handler as URL parameters.
 * Routes with fewer parameters are tried first.
 */
public class RouterNanoHTTPD extends NanoHTTPD {
    private final List<UriResource> routes = new ArrayList<>();
    private UriResource notImplemented = new UriResource(null, NotImplementedHandler.class);
    private UriResource notFound = new UriResource(null, Error404UriHandler.class);

    public RouterNanoHTTPD(int port) {
        super(port);
    }

    /** Sets the default handlers for unmapped and handler-less routes. */
    public void addMappings() {
        setNotImplementedHandler(NotImplementedHandler.class);
        setNotFoundHandler(Error404UriHandler.class);
    }

    public void addRoute(String url, Class<?> handler, Object... initParameter) {
        UriResource route = new UriResource(url, handler, initParameter);
        int at = routes.size();
        while (at > 0 && routes.get(at - 1).params.size() > route.params.size()) at--;
        routes.add(at, route);
    }

    public void setNotImplementedHandler(Class<?> handler) {
        notImplemented = new UriResource(null, handler);
    }

    public void setNotFoundHandler(Class<?> handler) {
        notFound = new UriResource(null, handler);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = normalize(session.getUri());
        for (UriResource route : routes) {
            Map<String, String> params = route.match(uri);
            if (params != null) {
                return (route.handler == null ? notImplemented : route).process(params, session);
            }
        }
        return notFound.process(new HashMap<>(), session);
    }

    static String normalize(String uri) {
        if (uri == null) return "";
        int q = uri.indexOf('?');
        if (q >= 0) uri = uri.substring(0, q);
        while (uri.startsWith("/")) uri = uri.substring(1);
        while (uri.endsWith("/")) uri = uri.substring(0, uri.length() - 1);
        return uri;
    }

    /** Handles the requests of a route, one method per HTTP method. */
    public interface UriResponder {
        Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session);

        Response put(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session);

        Response post(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session);

        Response delete(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session);

        Response other(String method, UriResource uriResource, Map<String, String> urlParams, IHTTPSession session);
    }

    /** Answers every method with getText as getMimeType under getStatus. */
    public abstract static class DefaultHandler implements UriResponder {
        public abstract String getText();

        public abstract String getMimeType();

        public abstract IStatus getStatus();

        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            return Response.newFixedLengthResponse(getStatus(), getMimeType(), getText());
        }

        @Override
        public Response put(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            return get(uriResource, urlParams, session);
        }

        @Override
        public Response post(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            return get(uriResource, urlParams, session);
        }

        @Override
        public Response delete(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            return get(uriResource, urlParams, session);
        }

        @Override
        public Response other(String method, UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            return get(uriResource, urlParams, session);
        }
    }

    /** Shows what the request carried: method, path, URL parameters, query parameters, headers. */
    public static class GeneralHandler extends DefaultHandler {
        @Override
        public String getText() {
            return "";
        }

        @Override
        public String getMimeType() {
            return "text/html";
        }

        @Override
        public IStatus getStatus() {
            return Status.OK;
        }

        @Override
        public Response get(UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
            StringBuilder text = new StringBuilder("<html><body><h3>").append(session.getMethod()).append(' ')
                    .append(session.getUri()).append("</h3>");
            for (Map<String, String> m : java.util.Arrays.asList(urlParams, session.getParms(), session.getHeaders())) {
                text.append("<p>");
                for (Map.Entry<String, String> e : m.entrySet()) {
                    text.append(e.getKey()).append(" = ").append(e.getValue()).append("<br/>");
                }
                text.append("</p>");
            }
            return Response.newFixedLengthResponse(getStatus(), getMimeType(), text.append("</body></html>").toString());
        }
    }

    /** For a route added without a handler. */
    public static class NotImplementedHandler extends DefaultHandler {
        @Override
        public String getText() {
            return "<html><body><h3>No handler for this route: not implemented.</h3></body></html>";
        }

        @Override
        public String getMimeType() {
            return "text/html";
        }

        @Override
        public IStatus getStatus() {
            return Status.NOT_IMPLEMENTED;
        }
    }

    /** For a path no route matches. */
    public static class Error404UriHandler extends DefaultHandler {
        @Override
        public String getText() {
            return "<html><body><h3>Error 404: no such page.</h3></body></html>";
        }

        @Override
        public String getMimeType() {
            return "text/html";
        }

        @Override
        public IStatus getStatus() {
            return Status.NOT_FOUND;
        }
    }

    /** A route: its path pattern, handler class and the parameters handed to the handler. */
    public static class UriResource {
        final Class<?> handler;
        private final Object[] initParameter;
        private final Pattern pattern;
        final List<String> params = new ArrayList<>();

        public UriResource(String uri, Class<?> handler, Object... initParameter) {
            this.handler = handler;
            this.initParameter = initParameter;
            StringBuilder regex = new StringBuilder();
            for (String segment : normalize(uri).split("/", -1)) {
                if (regex.length() > 0) regex.append('/');
                if (segment.startsWith(":")) {
                    params.add(segment.substring(1));
                    regex.append("(.+?)");
                } else {
                    regex.append(Pattern.quote(segment));
                }
            }
            pattern = uri == null ? null : Pattern.compile(regex.toString());
        }

        Map<String, String> match(String uri) {
            Matcher m = pattern.matcher(uri);
            if (!m.matches()) return null;
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < params.size(); i++) values.put(params.get(i), m.group(i + 1));
            return values;
        }

        public <T> T initParameter(int index, Class<T> type) {
            if (index < initParameter.length && type.isInstance(initParameter[index])) {
                return type.cast(initParameter[index]);
            }
            return null;
        }

        public Response process(Map<String, String> urlParams, IHTTPSession session) {
            try {
                UriResponder r = (UriResponder) handler.getDeclaredConstructor().newInstance();
                String method = session.getMethod();
                switch (method == null ? "" : method) {
                    case "GET": return r.get(this, urlParams, session);
                    case "POST": return r.post(this, urlParams, session);
                    case "PUT": return r.put(this, urlParams, session);
                    case "DELETE": return r.delete(this, urlParams, session);
                    default: return r.other(method, this, urlParams, session);
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "Error: " + e);
            }
        }
    }
}
