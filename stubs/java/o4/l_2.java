// Stand-in for the remote config settings that RemoteConfigManager builds (not served):
// b_2.d sets the minimum fetch interval in seconds, b_2.c builds.
package o4;

public class l_2 {
    public final long minimumFetchIntervalSeconds;

    l_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        private long interval = 3600;

        public b_2 d(long seconds) {
            interval = seconds;
            return this;
        }

        public l_2 c() {
            return new l_2(interval);
        }
    }
}
