// Stand-in for the host platform's OpenAPI annotation ApiPostMapping, read by the OpenAPI host.
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPostMapping {
    String value();
    String desc() default "";
}
