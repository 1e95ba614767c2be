/*
 * Holds the house-list filter state in one process-wide instance, so code that sets a filter and
 * code that reads it share the same values until they are overwritten. Fields start as empty
 * strings, false or 0, and setters store values exactly as given. getIdStr joins seven of the ids
 * into one dash-separated key, while titles, amounts, areas and keyword are kept only for direct
 * reads.
 */
package com.vellador.lxh.fragment.HouseMenu;

public class HouseParams {
    /**
     * Created eagerly when the class loads and never reassigned; the private constructor keeps
     * getInstance returning this same object.
     */
    private static HouseParams instance = new HouseParams();

    private int categoryIndex = 0;

    private String flid = "";
    private String qyid = "";
    private String jeid = "";
    private String hxid = "";
    private String mjid = "";
    private String lcid = "";
    private String tsids = "";
    private String txtAmounts = "";
    private String txtAreas = "";
    
    private String qyTitle = "";
    private String jeTitle = "";
    private String hxTitle = "";
    
    private Boolean shaixuan = false;

    private String keyword = "";

    private HouseParams() {

    }

    public static HouseParams getInstance() {
        return instance;
    }
    
    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    /**
     * Ids are joined in the fixed order flid, qyid, jeid, hxid, mjid, lcid, tsids, and empty ids
     * still keep their separators, so with only flid set to "2" the result is "2------" (six
     * dashes).
     */
    public String getIdStr() {
        return flid + "-" + qyid + "-" + jeid + "-" + hxid + "-" + mjid + "-" + lcid + "-" + tsids;
    }

    public void setQyTitle(String qyTitle) {
        this.qyTitle = qyTitle;
    }

    public String getQyTitle() {
        return qyTitle;
    }

    public String getJeTitle() {
        return jeTitle;
    }

    public void setJeTitle(String jeTitle) {
        this.jeTitle = jeTitle;
    }

    public void setHxTitle(String hxTitle) {
        this.hxTitle = hxTitle;
    }

    public Boolean getShaixuan() {
        return shaixuan;
    }

    public String getHxTitle() {
        return hxTitle;
    }

    public void setShaixuan(Boolean shaixuan) {
        this.shaixuan = shaixuan;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid){ this.flid = flid; }

    public void setQyid(String qyid){ this.qyid = qyid; }

    public void setJeid(String jeid){ this.jeid = jeid; }

    public void setHxid(String hxid){ this.hxid = hxid; }

    public void setMjid(String mjid){ this.mjid = mjid; }

    public void setLcid(String lcid){ this.lcid = lcid; }

    public void setTsids(String tsids){ this.tsids = tsids; }

    public void setTxtAmounts(String txtAmounts) { this.txtAmounts = txtAmounts; }

    public void setTxtAreas(String txtAreas) { this.txtAreas = txtAreas; }

    public String getTxtAmounts() { return txtAmounts; }

    public String getTxtAreas() { return txtAreas; }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
