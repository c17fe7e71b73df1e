// Stand-in for the afinal library (net.tsz.afinal), which no package registry serves:
// only the members this project calls, written from its callers.
package net.tsz.afinal.http;

/** Callbacks of a FinalHttp request, all called on the main thread; T is the reply body as a String. */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
