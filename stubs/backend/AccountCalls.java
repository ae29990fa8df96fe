// Replacement for the app's backend server: the account calls: SMS codes, register, third-party login, password reset, mobile binding, logout.
package backend;

class AccountCalls {

	private final BackendServer mServer;
	private final Store mStore;

	AccountCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
