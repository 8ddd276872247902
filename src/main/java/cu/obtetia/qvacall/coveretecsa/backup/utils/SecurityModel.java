/*
 * Gathers many record lists into one mutable object: Credential lists for three account groups,
 * plus lists of RNauta, Notas, NautaTemp, RMovil, PROPIA, BlockCallModel, BlockExceptsModel and
 * Bank records. Each field has a getter and setter that pass the list reference through unchanged,
 * so a caller that changes a returned list changes the one held here. No constructor is declared,
 * so every list stays null until its setter runs. Nothing ties the fields to each other or
 * requires any order of calls.
 */
package cu.obtetia.qvacall.coveretecsa.backup.utils;

import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

import java.util.List;

public class SecurityModel {

    public List<Credential> getNautaAccounts() {
        return nautaAccounts;
    }

    public void setNautaAccounts(List<Credential> nautaAccounts) {
        this.nautaAccounts = nautaAccounts;
    }

    /**
     * Declared after its accessors; field placement in Java does not affect access, so this is
     * layout only.
     */
    private List<Credential> nautaAccounts;

    public List<Credential> getWifiAccounts() {
        return wifiAccounts;
    }

    public void setWifiAccounts(List<Credential> wifiAccounts) {
        this.wifiAccounts = wifiAccounts;
    }

    private List<Credential> wifiAccounts;

    public List<Credential> getMiCubacelAccounts() {
        return miCubacelAccounts;
    }

    public void setMiCubacelAccounts(List<Credential> miCubacelAccounts) {
        this.miCubacelAccounts = miCubacelAccounts;
    }

    private List<Credential> miCubacelAccounts;


    private List<RNauta> rnautas;

    public List<RNauta> getRnautas() {
        return rnautas;
    }

    public void setRnautas(List<RNauta> rnautas) {
        this.rnautas = rnautas;
    }

    private List<Notas> notas;

    public List<Notas> getNotas() {
        return notas;
    }

    public void setNotas(List<Notas> notas) {
        this.notas = notas;
    }

    private List<NautaTemp> nautatemps;

    public List<NautaTemp> getNautatemps() {
        return nautatemps;
    }

    public void setNautatemps(List<NautaTemp> nautatemps) {
        this.nautatemps = nautatemps;
    }

    private List<RMovil> rmovils;

    public List<RMovil> getRmovils() {
        return rmovils;
    }

    public void setRmovils(List<RMovil> rmovils) {
        this.rmovils = rmovils;
    }

    private List<PROPIA> propias;
    public List<PROPIA> getPropias() {
        return propias;
    }

    public void setPropias(List<PROPIA> propias) {this.propias = propias;}

    /**
     * Uses the same BlockCallModel and BlockExceptsModel types as BlockNumberModelHolder's two
     * lists, but carries neither of that class's boolean flags.
     */
    private List<BlockCallModel> blocks;
    public List<BlockCallModel> getBlocks() {
        return blocks;
    }
    public void setBlocks(List<BlockCallModel> blocks) {this.blocks = blocks;}

    private List<BlockExceptsModel> blocksExcep;
    public List<BlockExceptsModel> getBlocksExcep() {
        return blocksExcep;
    }
    public void setBlocksExcep(List<BlockExceptsModel> blocksExcep) {this.blocksExcep = blocksExcep;}

    private List<Bank> bank;
    public List<Bank> getBank() {
        return bank;
    }
    public void setBank(List<Bank> bank){this.bank=bank;}

}
