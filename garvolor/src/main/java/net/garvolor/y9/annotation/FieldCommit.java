/*
 * Runtime-retained description for an entity field, readable through reflection; Y9FileStore
 * labels its columns with it.
 */
package net.garvolor.y9.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段说明
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldCommit {

    String value();
}
