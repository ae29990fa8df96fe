// Replacement for the app's backend server: the camera calls: Qiniu token, registering uploaded exam papers, the photo history.
package backend;

class CameraCalls {

	private final BackendServer mServer;
	private final Store mStore;

	CameraCalls(BackendServer server) {
		mServer = server;
		mStore = server.getStore();
	}
}
