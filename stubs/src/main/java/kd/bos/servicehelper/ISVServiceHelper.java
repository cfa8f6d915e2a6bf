// Stand-in for the host platform's ISV service: the developer id comes from the setting wf.isv.id.
package kd.bos.servicehelper;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("wf.isv.id", "isv"));
    }

    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
