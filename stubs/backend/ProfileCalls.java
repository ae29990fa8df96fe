// Replacement for the app's backend server: the me tab's calls: user info, avatar upload, schools and student binding, messages, questions.
package backend;

class ProfileCalls {

	private final BackendServer mServer;
	private final Store mStore;

	ProfileCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
