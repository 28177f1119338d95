/*
 * Runtime-retained description for an entity class, readable through reflection; Y9FileStore
 * labels its table with it.
 */
package net.garvolor.y9.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表说明
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableCommit {

    String value();
}
