/*
 * Plain holder pairing a contract list line with its position; both fields are public and mutable.
 */
package com.garsadex.pocket.crm_contract.model;

import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;

//合同列表项及其位置
public class ContractLineHolder {
    public int position;
    public CrmContractLineVo line;

    public ContractLineHolder(int position, CrmContractLineVo line) {
        this.position = position;
        this.line = line;
    }
}
