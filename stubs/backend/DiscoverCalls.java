// Replacement for the app's backend server: the other discover calls: majors, major score lines, enrolment counts, admission score lines, news.
package backend;

class DiscoverCalls {

	private final BackendServer mServer;
	private final Store mStore;

	DiscoverCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
