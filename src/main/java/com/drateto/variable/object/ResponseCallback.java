package com.drateto.variable.object;

import android.os.Bundle;

/** Result callback of a flow such as login: success or failure with the function id and its data. */
public interface ResponseCallback {
	void onSuccess(int functionId, Bundle bundle);

	void onFailure(int functionId, Bundle bundle);
}
