/*
 * Wires agenda records into the shared DataSyncPerformer flow: downloaded content strings are read
 * as JSON into Agenda objects through the common Gson instance, and the data class and type code
 * tell the base class which records this performer handles.
 */
package com.obdedex.com.schedule.sync;

import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.cloudsync.DataSyncPerformer;
import com.obdedex.com.cloudsync.Syncable;
import com.obdedex.com.schedule.Agenda;

@Deprecated
public class AgendaSyncPerformer extends DataSyncPerformer {
    @Override
    protected Syncable parseContent(String content) {
        return parseAgenda(content);
    }

    protected Agenda parseAgenda(String content) {
        return GsonProvider.getGson().fromJson(content, Agenda.class);
    }

    @Override
    protected Class<Agenda> getDataClass() {
        return Agenda.class;
    }

    @Override
    protected int getType() {
        return 1;
    }
}
