// Replacement for the app's backend server: the college calls: colleges, their details and score lines.
package backend;

class CollegeCalls {

	private final BackendServer mServer;
	private final Store mStore;

	CollegeCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
