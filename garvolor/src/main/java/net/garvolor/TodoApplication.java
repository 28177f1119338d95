package net.garvolor;

import com.weibo.api.motan.config.springsupport.AnnotationBean;
import com.weibo.api.motan.config.springsupport.BasicRefererConfigBean;
import com.weibo.api.motan.config.springsupport.ProtocolConfigBean;
import com.weibo.api.motan.config.springsupport.RegistryConfigBean;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import net.garvolor.y9.configuration.Y9ConfigurationProperties;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;

/**
 * 统一待办服务：公共库（图标映射、文件、租户）和租户库（流程任务、错误日志），待办存于 MongoDB
 */
@SpringBootApplication
@EnableConfigurationProperties(Y9ConfigurationProperties.class)
public class TodoApplication {

    public static void main(String[] args) {
        SpringApplication.run(TodoApplication.class, args);
    }

    @Bean
    @Primary
    public DataSource publicDataSource(@Value("${y9.datasource.public.url}") String url) {
        // Only the URL comes from configuration; the user is fixed to sa and no password is set.
        return DataSourceBuilder.create().url(url).username("sa").build();
    }

    @Bean
    public DataSource tenantDataSource(@Value("${y9.datasource.tenant.url}") String url) {
        return DataSourceBuilder.create().url(url).username("sa").build();
    }

    @Bean
    public JdbcTemplate jdbcTemplate4Public(@Qualifier("publicDataSource") DataSource dataSource) {
        return createTables(dataSource, "sql/public.sql");
    }

    @Bean
    public JdbcTemplate jdbcTemplate4Tenant(@Qualifier("tenantDataSource") DataSource dataSource) {
        return createTables(dataSource, "sql/tenant.sql");
    }

    @Bean(name = {"rsPublicTransactionManager", "transactionManager"})
    public JpaTransactionManager rsPublicTransactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /**
     * Injects the {@code @MotanReferer} fields of this package's beans.
     */
    @Bean
    public static AnnotationBean motanAnnotationBean() {
        AnnotationBean annotationBean = new AnnotationBean();
        // Restricts the scan to beans under this package prefix.
        annotationBean.setPackage("net.garvolor");
        return annotationBean;
    }

    @Bean(name = "motan")
    public ProtocolConfigBean motanProtocolConfig() {
        ProtocolConfigBean protocolConfig = new ProtocolConfigBean();
        protocolConfig.setDefault(true);
        protocolConfig.setName("motan");
        return protocolConfig;
    }

    /**
     * 组织服务地址，直连
     */
    @Bean(name = "y9MotanRegistryConfig")
    public RegistryConfigBean motanRegistryConfig(@Value("${y9.motan.orgAddress}") String orgAddress) {
        RegistryConfigBean registryConfig = new RegistryConfigBean();
        // direct means no registry lookup: the referer connects straight to orgAddress, a
        // host:port such as localhost plus a free port in the tests.
        registryConfig.setRegProtocol("direct");
        registryConfig.setAddress(orgAddress);
        return registryConfig;
    }

    @Bean(name = "y9MotanBasicRefererConfig")
    public BasicRefererConfigBean motanBasicRefererConfig() {
        BasicRefererConfigBean refererConfig = new BasicRefererConfigBean();
        refererConfig.setProtocol("motan");
        refererConfig.setRegistry("y9MotanRegistryConfig");
        refererConfig.setGroup("y9-org");
        refererConfig.setVersion("1.0");
        refererConfig.setApplication("y9-todo");
        refererConfig.setModule("y9-org");
        // check false lets the context start even when the organisation service is unreachable;
        // throwException true makes a failed remote call raise an exception to the caller.
        refererConfig.setCheck(false);
        refererConfig.setThrowException(true);
        return refererConfig;
    }

    /**
     * Runs every statement of the classpath script before returning the template, so the tables
     * exist before any user of the template; a failing statement throws and stops startup, since
     * the populator does not continue on error by default.
     */
    private static JdbcTemplate createTables(DataSource dataSource, String script) {
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource(script)), dataSource);
        return new JdbcTemplate(dataSource);
    }
}
