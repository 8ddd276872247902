package cu.obtetia.qvacall.coveretecsa.UI.quick;

import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.List;

/**
 * A set of quick-screen functions, in display order. ProfilesManager stores the profiles as JSON,
 * so the field name is part of the stored form.
 */
public class Profile {
    private List<QuickModel> functions;

    public List<QuickModel> getFunctions() {
        return functions;
    }

    public void setFunctions(List<QuickModel> functions) {
        this.functions = functions;
    }
}
