/*
 * Describes one syncable module: its sync type, the data tables with their mime type maps, the
 * index row and the adapter metadata shown to the cloud service. Mime types sit in DoubleKeyMaps
 * whose first key is the local mime type and whose second key is the server mime type, as the
 * DataConfig lookups read them. The lookup methods scan dataConfigs in list order and return the
 * first match, or null.
 */
package cn.dradaria.cloud.syncsolution;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.DataType;
import cn.dradaria.cloud.utils.DoubleKeyMap;

import java.util.List;

public class SyncDataConfig {
    public SyncType syncType;
    public List<DataConfig> dataConfigs;
    public IndexConfig indexConfig;
    public Adapter adapter;

    /**
     * Compares against the serverMimeType field of each MimeType value, not the map keys, and
     * returns null when no data config has it.
     */
    public DataConfig findDataConfigByMimeType(String serverMimeType) {
        for (DataConfig dataConfig : dataConfigs) {
            for (MimeType mimeType : dataConfig.mimeTypeSet.mimeTypes.values()) {
                if (mimeType.serverMimeType.equals(serverMimeType)) {
                    return dataConfig;
                }
            }
        }
        return null;
    }

    /**
     * Looks the argument up as a second key, which is the server mime type, in each data config in
     * turn; the first non-null value wins.
     */
    public MimeType findMimeType(String localMimeType) {
        for (DataConfig dataConfig : dataConfigs) {
            MimeType value = dataConfig.mimeTypeSet.mimeTypes.getValueBySecondKey(localMimeType);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static class DataConfig {

        public Uri uri;

        public String[] keyColumns;

        /**
         * Column in each data row that SyncOperations fills with the id of the index row inserted
         * in the same batch.
         */
        public String backReferenceColumn;

        public MimeTypeSet mimeTypeSet;

        /**
         * Gives null when no server mime type is mapped to this local one; otherwise the new row
         * is bound to this DataConfig.
         */
        public SyncDataStructured structuredFromLocalMimeType(String localMimeType) {
            MimeType mimeType = mimeTypeSet.mimeTypes.getValueByFirstKey(localMimeType);
            String serverMimeType = mimeTypeSet.mimeTypes.getSecondKey(localMimeType);
            return !TextUtils.isEmpty(serverMimeType) ?
                    new SyncDataStructured(this, localMimeType, serverMimeType, mimeType) : null;
        }

        /**
         * Mirror of the local lookup: null when no local mime type is mapped to this server one.
         */
        public SyncDataStructured structuredFromServerMimeType(String serverMimeType) {
            MimeType mimeType = mimeTypeSet.mimeTypes.getValueBySecondKey(serverMimeType);
            String localMimeType = mimeTypeSet.mimeTypes.getFirstKey(serverMimeType);
            return !TextUtils.isEmpty(localMimeType) ?
            new SyncDataStructured(this, localMimeType, serverMimeType, mimeType) : null;
        }
    }

    public static class FieldMap {
    }

    public static class MimeType {
        public String localMimeType;
        public String serverMimeType;
        /**
         * When true, rows of this type go to JSON as an array and are read back from an array;
         * otherwise one row is written as a string.
         */
        public boolean multiple;
        public DoubleKeyMap<String, String, DataType> fields;


    }

    public static class MimeTypeSet {
        /**
         * SyncOperations uses this as the column that receives each row's local mime type; an
         * empty name leaves that column out.
         */
        public String name;

        public MimeType mimeType;

        public DoubleKeyMap<String, String, MimeType> mimeTypes;
    }

    public static class IndexConfig {

        public String token;
        public String localMimeType;
        public String serverMimeType;
        public Uri uri;
        public String[] projection;
        private DoubleKeyMap<String, String, DataType> fieldMap;


        public IndexStructured createStructured() {
            return new IndexStructured(this, localMimeType, localMimeType, fieldMap);
        }

    }


    public static class Adapter {
        public String moduleName;
        public String moduleDescription;
        public String moduleKey;
        public int labelRes;
        public int descriptionRes;
        public String packageName;
        public String className;
        public Bundle metaData;
    }
}
