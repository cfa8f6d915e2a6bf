// Stand-in for the host platform's engine caches of bills being addressed or starting a process: an in-memory
// set of bills being addressed. No process starts in this stand-in host, so no bill is ever starting.
package kd.bos.workflow.engine.impl.cache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WfCacheHelper {
    private static final Set<String> ADDRESS_PKS = ConcurrentHashMap.newKeySet();

    public static boolean existAddressPk(String entityNumber, String pk) {
        return ADDRESS_PKS.contains(entityNumber + "/" + pk);
    }

    public static void putAddressPk(String entityNumber, String pk) {
        ADDRESS_PKS.add(entityNumber + "/" + pk);
    }

    public static boolean existCurrentStartProcessBusinessKey(String entityNumber, String pk) {
        return false;
    }
}
