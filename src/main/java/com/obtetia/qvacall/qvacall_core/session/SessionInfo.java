/*
 * One reading of account data with a timestamp; CubacelSession keeps a list of these per session,
 * and computeUsageBetween reads datapack or bolsapack from two of them.
 */
package com.obtetia.qvacall.qvacall_core.session;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;

public class SessionInfo {
    private MiCubacelOfertasManager.AccountData accountData;
    private Long timestamp;

    public MiCubacelOfertasManager.AccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(MiCubacelOfertasManager.AccountData accountData) {
        this.accountData = accountData;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
