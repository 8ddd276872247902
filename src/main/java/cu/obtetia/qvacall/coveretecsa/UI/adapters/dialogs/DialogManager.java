package cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs;

public class DialogManager {
    public static DialogManager instance;

    public static DialogManager init() {
        if (instance == null) instance = new DialogManager();
        return instance;
    }

    public static DialogManager getInstance() {
        return init();
    }
}
