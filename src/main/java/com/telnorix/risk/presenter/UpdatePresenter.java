/*
 * Asks the version-check service for the latest app version and hands the parsed AppInfo to the
 * UpdateInterface. The when value is passed through unchanged to AsyncTaskUtils.
 */
package com.telnorix.risk.presenter;

import com.telnorix.risk.model.AppInfo;
import com.telnorix.risk.presenter.iml.UpdateInterface;
import com.telnorix.risk.utils.AsyncTaskUtils;

import org.json.JSONArray;

public class UpdatePresenter {
    private UpdateInterface updateInterface;

    public UpdatePresenter(UpdateInterface updateInterface) {
        this.updateInterface = updateInterface;
    }

    public void checkUpdate(final int when){
        JSONArray params = new JSONArray();
        params.put(1);
        new AsyncTaskUtils(updateInterface, when) {
            @Override
            public void getResult(JSONArray result) {
                // A null or empty reply produces no callback at all, so the caller hears nothing
                // when no version data comes back.
                if (result != null && result.length() > 0) {
                    updateInterface.VersionInfo(new AppInfo().parseJson(result));
                }
            }
        }.execute(new String[]{"com.telnorix.common.CheckVersionService",
                params.toString()});
    }
}
