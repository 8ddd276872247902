package cu.obtetia;

import android.content.Context;
import android.net.Uri;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

public class ProxyUris {

    //Constantes de los Uri al proxy
    public static final Uri callLogsProxyUri; //Proxy del CallLogs
    public static final Uri smsProxyUri; //Proxy del SMS

    static {
        // Both URIs point at the "proxydata" path of providers whose authorities begin with the
        // qvacallservices plugin package name.
        callLogsProxyUri = Uri.parse("content://"+ "cu.obtetia.qvacall.plugins.qvacallservices" + "." + "provider.calllogsproxy" + "/" + "proxydata");
        smsProxyUri = Uri.parse("content://"+"cu.obtetia.qvacall.plugins.qvacallservices" + "." + "provider.smsproxy" + "/" + "proxydata");
    }

    /**
     * True only when the qvacallservices package, which hosts both proxy providers above, is
     * available on the device.
     */
    public static Boolean isPluginInstalled(Context c, String pluginName)
    {
        //Comprueba si el plugin qvacallservices esta instalado
        if (!Utils.isAppAvailable(c,"cu.obtetia.qvacall.plugins.qvacallservices"))
            return false;
        return true;
    }

}
