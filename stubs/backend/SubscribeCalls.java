// Replacement for the app's backend server: the services calls: the services and their state per user, orders and payment.
package backend;

class SubscribeCalls {

	private final BackendServer mServer;
	private final Store mStore;

	SubscribeCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
