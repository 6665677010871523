/*
 * Groups a language table, a _VtPtzInfo_ table and a vtPOSInfoTag table, all created eagerly.
 */
package bellevio.com.atecsubsystem;

class VtInfoTable1Tag {

    VtLanInfoTag langTable;
    _VtPtzInfo_ ptzTable;
    vtPOSInfoTag posTable;

    VtInfoTable1Tag() {

        langTable = new VtLanInfoTag();
        ptzTable = new _VtPtzInfo_();
        posTable = new vtPOSInfoTag();
    }
}
