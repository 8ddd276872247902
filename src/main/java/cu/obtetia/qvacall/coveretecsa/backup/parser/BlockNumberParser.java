/*
 * Restores call-blocking rules from a one-line JSON backup. Number rules are added when their
 * number is new. Type rules are kept to one stored row per type, and their exceptions are
 * re-linked to that row's id. The blacklist and blocking-enabled preferences are then copied from
 * the backup.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;

import com.google.gson.Gson;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;
import cu.obtetia.qvacall.coveretecsa.backup.utils.BlockNumberModelHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BlockNumberParser extends Parser {
    public static final String NAME = "blocknumber_settings";
    public static final int NAMEID = R.string.bloqueosettings;
    public BlockNumberParser(Context context, ImportTask task) {
        super(context, task);
        this.fileType=true;
    }

    @Override
    public void fileTypeProcess(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String line = in.readLine();
        in.close();
        if (line != null) {
            Gson gson=new Gson();
            BlockNumberModelHolder mh=gson.fromJson(line, BlockNumberModelHolder .class);

            List<BlockCallModel> blocks=mh.getModels();
            List<BlockExceptsModel> blocksExcep=mh.getExceptions();

            for (BlockCallModel block : blocks) {
                // Type 0 entries are looked up by number: a number already stored is skipped, and
                // otherwise the backup's id is set to 0 before adding.
                if(block.getType()==0){
                    if(BlockCallModel.getByNumber(context,block.getNumber())==null) {
                        block.setId(0);
                        BlockCallModel.add(context, block);
                    }
                }else {
                    if(BlockCallModel.getByType(context,block.getType())==null) {
                        BlockCallModel.addforce(context, block);
                    }
                    // Re-read so the exceptions point at the row actually stored for this type;
                    // e.g. backup block id 7 of type 2 with stored row id 3 means exceptions with
                    // block_id 7 are saved with block_id 3.
                    BlockCallModel blockInDB=BlockCallModel.getByType(context,block.getType());
                    List<BlockExceptsModel> blocksExcpByType=getByType(blocksExcep,block.getId());
                    for (BlockExceptsModel blockExceptsModel : blocksExcpByType) {
                        blockExceptsModel.setBlock_id(blockInDB.getId());
                        BlockExceptsModel.addforce(context,blockExceptsModel);
                    }
                }
            }
            // Reached only when the file had a line, so an empty file leaves both preferences
            // unchanged.
            Preferences.setlistanegra(mh.isBlacklist());
            Preferences.setBlockEnable(mh.isBloqueoactive());
        }
    }
    /**
     * Despite its name, filters by block id: returns the exceptions whose block_id equals the
     * given value, or an empty list when none match.
     */
    private List<BlockExceptsModel> getByType(List<BlockExceptsModel> list, int  type) {
        List<BlockExceptsModel> result = new ArrayList<>();
        for (BlockExceptsModel m : list) {
            if (type==m.getBlock_id()) {
                result.add(m);
            }
        }
        return result;
    }
}
