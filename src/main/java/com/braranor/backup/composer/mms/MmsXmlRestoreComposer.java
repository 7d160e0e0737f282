/*
 * Restores MMS messages from an XML data document whose nodes TDCompatibleTools parses for the MMS
 * data type. prepareOutputDir walks the node list and skips nodes that are not MMS nodes. Each
 * remaining node is imported through a new MMSNode rooted at the output path, and the walk stops
 * at the first import that does not return 8193.
 */
package com.braranor.backup.composer.mms;

import android.content.Context;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.common.CommonFunctionsFile;
import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.td.MMSNode;
import com.braranor.backup.utils.ApplicationConfig;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.util.ApplicationHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MmsXmlRestoreComposer extends Composer {

    public MmsXmlRestoreComposer(Context context) {
        super(context);
        this.context = context;
        dataType = DataType.MMS;
        logTag = "Mms";

        errorCount = VersionInfo3G.getInstance2().getMmsNumber();
        progress = 0;
    }

    @Override
    public int prepareOutputDir() {
        // Stays 8194 when the document fails to parse, has no nodes, or holds no MMS node at all,
        // since skipped nodes leave it unchanged.
        int retVal= 8194;
        NodeList list = com.braranor.backup.common.TDCompatibleTools.parseDataDocument(getOutPath(),dataType);
        if (list == null)
            return retVal;
        int size = list.getLength();
        if (size < 1)
            return retVal;
        progressReporter.notifySuccess(this);
        for (int i = 0; i < size; i++) {
            if (isCancelled()) {
                retVal = 8195;
                break;
            }
            Node node = list.item(i);

            if (!CommonFunctionsFile.isMmsNode(node)) {
                // not mms
                continue;
            }
            MMSNode mmsNode = new MMSNode(ApplicationHelper.getAppContext());
            mmsNode.dataPath = getOutPath();
            // Passes half of the total node count, not the MMS count: with 10 nodes, every import
            // gets 5.
            retVal = mmsNode.importNode(node,size / 2);
            if (retVal != 8193)
                break;
            progressReporter.notifySuccess(this);
        }
        // The closing report happens only when the last import returned 8193.
        if (retVal == 8193) {
            progressReporter.notifySuccess(this);
        }
        return retVal;
    }

    @Override
    public boolean isRemote() {
        // save sim mms configuration
        CommonFunctions.saveMmsSimConfig(context);
        ApplicationConfig.getInstance().refreshMsimMarvell();
        ApplicationConfig.getInstance().refreshMsimByProperty();
        ApplicationConfig.getInstance().refreshVersionFlag();
        return true;
    }

    @Override
    public String getSubFolder() {
        return TDCompatibleTools.getFolderName(dataType);
    }

}
