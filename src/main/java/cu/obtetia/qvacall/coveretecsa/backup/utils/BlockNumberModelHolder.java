/*
 * Bundles block-call entries, their exception entries and two boolean switches into one mutable
 * object. Each getter returns exactly the reference or value its setter last stored. Nothing
 * checks the lists for null or keeps them consistent with the flags.
 */
package cu.obtetia.qvacall.coveretecsa.backup.utils;

import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

import java.util.List;

public class BlockNumberModelHolder {
    /**
     * No constructor is declared, so both lists start null and both flags start false until their
     * setters are called.
     */
    private List<BlockCallModel> models;
    private List<BlockExceptsModel> exceptions;
    private boolean bloqueoactive;
    private boolean blacklist;

    public List<BlockCallModel> getModels() {
        return models;
    }

    public void setModels(List<BlockCallModel> models) {
        this.models = models;
    }

    public List<BlockExceptsModel> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<BlockExceptsModel> exceptions) {
        this.exceptions = exceptions;
    }

    public boolean isBloqueoactive() {
        return bloqueoactive;
    }

    public void setBloqueoactive(boolean bloqueoactive) {
        this.bloqueoactive = bloqueoactive;
    }

    public boolean isBlacklist() {
        return blacklist;
    }

    public void setBlacklist(boolean blacklist) {
        this.blacklist = blacklist;
    }
}
