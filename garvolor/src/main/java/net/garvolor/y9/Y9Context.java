/*
 * Keeps the ApplicationContext that Spring passes in at startup in a static field, so code outside
 * the container can fetch beans and properties.
 */
package net.garvolor.y9;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 从运行中的 Spring 上下文取 bean 和配置；没有上下文时配置取自系统属性
 */
@Component
public class Y9Context implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        // Throws NullPointerException if called before Spring has set the context.
        return applicationContext.getBean(name);
    }

    public static String getProperty(String key) {
        if (applicationContext == null) {
            return System.getProperty(key);
        }
        return applicationContext.getEnvironment().getProperty(key);
    }
}
