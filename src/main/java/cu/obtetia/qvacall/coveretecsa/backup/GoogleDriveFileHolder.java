package cu.obtetia.qvacall.coveretecsa.backup;

/**
 * One file or folder found in or written to Google Drive. A search that finds nothing answers a
 * holder whose id and name are both null.
 */
public class GoogleDriveFileHolder {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
