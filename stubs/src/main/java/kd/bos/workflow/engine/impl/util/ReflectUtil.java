// Stand-in for the host platform's reflection helper.
package kd.bos.workflow.engine.impl.util;

public class ReflectUtil {

    public static Object instantiate(String className) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate " + className, e);
        }
    }
}
