/*
 * Callback pair that receives a WifiNautaManager.LOGINSTATUS value and, separately, a text
 * message.
 */
package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

public interface LoginCallback {

    void onLoginStatus(WifiNautaManager.LOGINSTATUS loginstatus);
    void onMessage(String message);

}
