/*
 * Spring MVC interceptor that screens requests before any controller runs. OPTIONS requests are
 * stopped outright. When the handler is a controller method whose bean is a BaseCtl, that
 * controller's adapterCheckSign decides whether the request passes, and a failed check logs the
 * URI and answers 403.
 */
package center.tech.zlsg.dip.spring;

import center.tech.zlsg.dip.ctl.BaseCtl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SecurityInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(SecurityInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Returning false ends the chain, so the controller is never called and no status is set
        // here.
        if (request.getMethod().equals("OPTIONS")) return false;

        String uri = request.getRequestURI();

        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            Object bean = handlerMethod.getBean();

            //Let the controller verify the request signature
            if (!CheckSign(bean, request, response)) {
                log.info(">>Annotation CheckSign sign error:" + uri);
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
        }

        return super.preHandle(request, response, handler);
    }

    protected boolean CheckSign(Object bean, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (bean instanceof BaseCtl) {
            return ((BaseCtl)bean).adapterCheckSign(request, response);
        }
        // Beans that are not BaseCtl, and handlers that are not HandlerMethod, pass without a
        // signature check.
        return true;
    }

}
