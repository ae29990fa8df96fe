// Replacement for the app's backend server: the calls of the services' content: exam notices and points, scores, class tests, knowledge-point reports.
package backend;

class StudyCalls {

	private final BackendServer mServer;
	private final Store mStore;

	StudyCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
