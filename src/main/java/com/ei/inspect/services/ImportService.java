/*
 * Loads data exported from an older system as CSV files into JPA entities. importPreviousData
 * reads building.csv first, persisting one Building per row and caching it by its foreign id. It
 * then reads accounts.csv and inspection.csv, whose rows find their building only through that
 * cache; a row with no match is logged to stderr and skipped. Inspection rows also copy each
 * referenced image file into a new pictures directory. importOldPasswords separately matches a
 * password CSV against existing buildings by sanitation account. The column constants are 1-based,
 * and getCol turns them into the parser's 0-based index.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.Address;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingType;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.Sector;
import com.emergentideas.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang.StringUtils;

@Resource
public class ImportService {
	
	/**
	 * Parses the month/day/year text of the construction, inspection and fix-by date columns in
	 * toDate.
	 */
	protected DateFormat basicDate = DateUtils.newDateFormat("MM/dd/yyyy");
	
	/**
	 * Building CSV column numbers, 1-based. Street1 through zip (3 to 7) and owner street1 through
	 * zip (14 to 18) must stay consecutive, because populateAddress reads five columns from its
	 * start index.
	 */
	public static int bld_Identifier = 1;
	public static int bld_Parcel_number = 2;
	public static int bld_building_street1 = 3;
	public static int bld_building_street_2 = 4;
	public static int bld_building_city = 5;
	public static int bld_building_state = 6;
	public static int bld_building_zip = 7;
	public static int bld_sector = 8;
	public static int bld_Basement = 9;
	public static int bld_Exterior_grade_to_building = 10;
	public static int bld_Building_type = 11;
	public static int bld_Date_of_construction = 12;
	public static int bld_building_owner_name = 13;
	public static int bld_building_owner_street1 = 14;
	public static int bld_building_owner_street2 = 15;
	public static int bld_building_owner_city = 16;
	public static int bld_building_owner_state = 17;
	public static int bld_building_owner_zip = 18;
	public static int bld_building_owner_phone = 19;
	public static int bld_building_owner_email = 20;
	public static int bld_Backup_history = 21;
	public static int bld_Special_instructions = 22;
	
	
	/**
	 * Account CSV column numbers. importPreviousData reads only the building identifier, account
	 * number, holder name, phone and email.
	 */
	public static final int acct_Building_identifier = 1;
	public static final int acct_Account_number = 2;
	public static final int acct_Account_holder = 3;
	public static final int acct_account_holder_street1 = 4;
	public static final int acct_account_holder_street2 = 5;
	public static final int acct_account_holder_city = 6;
	public static final int acct_account_holder_state = 7;
	public static final int acct_account_holder_zip = 8;
	public static final int acct_account_class = 9;
	public static final int acct_account_holder_phone = 10;
	public static final int acct_account_holder_email = 11;
	public static final int acct_comments = 12;
	
	/**
	 * Inspection CSV column numbers. insp_Picture_1 is the first of ten consecutive picture
	 * columns, 15 through 24. The inspection id column is not read.
	 */
	public static final int insp_Building_identifier = 1;
	public static final int insp_Inspection_Id = 2;
	public static final int insp_Inspection_Date = 3;
	public static final int insp_Inspector = 4;
	public static final int insp_Roof_drain = 5;
	public static final int insp_Seepage_collection = 6;
	public static final int insp_Sump_pit = 7;
	public static final int insp_Fix_by_date = 8;
	public static final int insp_Pass_Fail = 9;
	public static final int insp_Comments = 10;
	public static final int insp_Resident_signature_name = 11;
	public static final int insp_Diagram = 12;
	public static final int insp_Resident_signature = 13;
	public static final int insp_Inspector_signature = 14;
	public static final int insp_Picture_1 = 15;
	
	@Resource
	protected EntityManager entityManager;
	
	/**
	 * Loads every Building with a JPQL query; importOldPasswords uses it to build its account
	 * lookup.
	 */
	public List<Building> getAllBuildings() {
		return entityManager.createQuery("select b from Building b").getResultList();
	}
	
	/**
	 * Column 1 of the file is a sanitation account number and column 2 a password. The method only
	 * changes the loaded entities and makes no persist or flush call itself.
	 */
	public void importOldPasswords(String passwordFile) throws IOException {
		File pw = new File(passwordFile);
		
		Map<String, Building> buildingHash = new HashMap<String, Building>();
		List<Building> buildings = getAllBuildings();
		// If two buildings share an account number, the one later in query order wins. A building
		// with a null account goes under the null key, which never matches because only non-blank
		// accounts are looked up.
		for(Building b : buildings) {
			buildingHash.put(b.getSanitationAccount(), b);
		}
		
		List<CSVRecord> records;
		// CSVFormat.DEFAULT has no header handling, so a header row is treated as data. It has an
		// effect only if its first cell equals a real account number.
		try(CSVParser parser = CSVParser.parse(pw, Charset.defaultCharset(), CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		}
		
		for(CSVRecord r : records) {
			String acct = getCol(r, 1);
			String pass = getCol(r, 2);
			
			// A row whose account or password is blank is ignored, and so is an account that
			// matches no building.
			if(
					StringUtils.isNotBlank(acct) &&
					StringUtils.isNotBlank(pass)
			) {
				Building b = buildingHash.get(acct);
				if(b != null) {
					b.setPassword(pass);
				}
			}
		}
	}
	
	/**
	 * The order of the three files matters. Accounts and inspections find buildings only through
	 * buildingCache, which this call fills from building.csv, and never through the database. A
	 * missing file or a failed image copy throws and stops the rest of the import.
	 */
	public void importPreviousData(String oldDataDirectory, String newPicturesDirectory) throws IOException {
		File dataDirectory = new File(oldDataDirectory);
		File newPics = new File(newPicturesDirectory);
		
		// Sectors are keyed by their toString in lowercase, so the CSV value matches regardless of
		// case.
		Map<String, Sector> sectorHash = new HashMap<String, Sector>();
		for(Sector s : Sector.values()) {
			sectorHash.put(s.toString().toLowerCase(), s);
		}
		
		// buildings
		Map<String, Building> buildingCache = new HashMap<String, Building>();
		
		List<CSVRecord> records;
		try(CSVParser parser = CSVParser.parse(new File(dataDirectory, "building.csv"), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		}
		for(CSVRecord r : records) {
			Building b = new Building();
			
			// The old identifier becomes the foreign id and is the cache key that the account and
			// inspection rows refer to.
			b.setForeignId(getCol(r, bld_Identifier));
			b.setPrimaryParcelNumber(getCol(r, bld_Parcel_number));
			populateAddress(b.getBuildingLocation(), r, bld_building_street1);
			
			// emptyIfNull keeps toLowerCase from failing on a missing cell. An empty or
			// unrecognized sector finds no map entry, so the sector is set to null.
			b.setSector(sectorHash.get(emptyIfNull(getCol(r, bld_sector)).toLowerCase()));
			b.setBasement(toBoolean(getCol(r, bld_Basement)));
			b.setExteriorGradeTowardsBuilding(toBoolean(getCol(r, bld_Exterior_grade_to_building)));
			b.setBuildingType(toBuildingType(getCol(r, bld_Building_type)));
			// toDate gives null for blank, "unknown", "none" or unparseable text.
			b.setConstructed(toDate(getCol(r, bld_Date_of_construction)));
			
			// The name is split at its last space. "Mary Ann Smith" gives first name "Mary Ann"
			// and last name "Smith"; a single word such as "Smith" goes into both fields.
			b.getOwnerContact().setFirstName(firstName(getCol(r, bld_building_owner_name)));
			b.getOwnerContact().setLastName(lastName(getCol(r, bld_building_owner_name)));
			populateAddress(b.getOwnerAddress(), r, bld_building_owner_street1);
			b.getOwnerContact().setPhone(getCol(r, bld_building_owner_phone));
			b.getOwnerContact().setEmail(getCol(r, bld_building_owner_email));
			
			b.setBackupHistory(getCol(r, bld_Backup_history));
			b.setInspectorNotes(getCol(r, bld_Special_instructions));
			
			entityManager.persist(b);
			// A repeated identifier replaces the earlier cache entry. Both buildings are still
			// persisted, but later account and inspection rows attach only to the last one.
			buildingCache.put(b.getForeignId(), b);
		}
		
		try(CSVParser parser = CSVParser.parse(new File(dataDirectory, "accounts.csv"), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		}
		for(CSVRecord r : records) {
			Building b = buildingCache.get(getCol(r, acct_Building_identifier));
			if(b == null) {
				System.err.println("Account references building which could not be found: " + getCol(r, acct_Building_identifier));
				continue;
			}
			
			// A building with several account rows ends up with the account number and resident
			// contact of the last row. The holder's address, class and comments columns are not
			// imported.
			b.setSanitationAccount(getCol(r, acct_Account_number));
			b.getResidentContact().setFirstName(firstName(getCol(r, acct_Account_holder)));
			b.getResidentContact().setLastName(lastName(getCol(r, acct_Account_holder)));
			b.getResidentContact().setPhone(getCol(r, acct_account_holder_phone));
			b.getResidentContact().setEmail(getCol(r, acct_account_holder_email));
			
			entityManager.persist(b);
		}
		
		try(CSVParser parser = CSVParser.parse(new File(dataDirectory, "inspection.csv"), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		}
		for(CSVRecord r : records) {
			Building b = buildingCache.get(getCol(r, insp_Building_identifier));
			if(b == null) {
				System.err.println("Inspection references building which could not be found: " + getCol(r, insp_Building_identifier));
				continue;
			}
			
			Inspection inspection = new Inspection();
			// The inspection is added to the building's collection and is not persisted on its
			// own. It is stored only through the persist of the building below.
			b.getInspections().add(inspection);
			
			inspection.setInspectionDate(toDate(getCol(r, insp_Inspection_Date)));
			inspection.setInspector(getCol(r, insp_Inspector));
			// Each plumbing cell must exactly equal one of the phrases in
			// Util.convertToPlumbingStatus, or the status becomes null.
			inspection.setRoofDrain(Util.convertToPlumbingStatus(getCol(r, insp_Roof_drain)));
			inspection.setSeepageCollection(Util.convertToPlumbingStatus(getCol(r, insp_Seepage_collection)));
			inspection.setSump(Util.convertToPlumbingStatus(getCol(r, insp_Sump_pit)));
			inspection.setViolationFixByDate(toDate(getCol(r, insp_Fix_by_date)));
			// The match is exact and case-sensitive: "Pass" gives null, while "pass" gives PASS.
			inspection.setInspectionResult(toInspectionResult(getCol(r, insp_Pass_Fail)));
			inspection.setComments(getCol(r, insp_Comments));
			inspection.setResidentSignerName(getCol(r, insp_Resident_signature_name));
			// Each image name is stored on the inspection and copied from the data directory into
			// newPics under the same relative name. Files.copy throws if the source file does not
			// exist.
			inspection.setDiagram(getCol(r, insp_Diagram));
			this.copyFile(dataDirectory, newPics, inspection.getDiagram());
			inspection.setResidentSignature(getCol(r, insp_Resident_signature));
			this.copyFile(dataDirectory, newPics, inspection.getResidentSignature());
			inspection.setInspectorSignature(getCol(r, insp_Inspector_signature));
			this.copyFile(dataDirectory, newPics, inspection.getInspectorSignature());
			
			// The ten picture columns become picture slots 1 to 10. A blank or absent cell is
			// still set on the inspection, but copyFile skips it.
			for(int i = 0; i < 10; i++) {
				String s = getCol(r, insp_Picture_1 + i);
				inspection.setPicture((i + 1), s);
				this.copyFile(dataDirectory, newPics, s);
			}
			
			entityManager.persist(b);
		}
	}
	
	/**
	 * Returns true if any non-null cell of the record contains val as a substring.
	 */
	protected boolean containsValue(CSVRecord r, String val) {
		for(String s : r) {
			if(s != null && s.contains(val)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * copies the named old picture into the new pictures directory
	 */
	protected void copyFile(File source, File dest, String name) throws IOException {
		// Blank names are skipped, so empty image columns cost nothing.
		if(StringUtils.isBlank(name)) {
			return;
		}
		dest.mkdirs();
		// REPLACE_EXISTING lets a rerun of the import overwrite copies made earlier.
		Files.copy(new File(source, name).toPath(), new File(dest, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	/**
	 * Converts the pass/fail text by exact lowercase match. Any other text, or null, gives null.
	 */
	protected InspectionResult toInspectionResult(String value) {
		if("district follow up".equals(value)) {
			return InspectionResult.FOLLOWUP;
		}
		else if("fail".equals(value)) {
			return InspectionResult.FAIL;
		}
		else if("pass".equals(value)) {
			return InspectionResult.PASS;
		}
		return null;
	}

	/**
	 * Converts a 1-based column to the record's 0-based index, so getCol(r, 1) reads r.get(0). A
	 * row too short for the column, or any other failure, gives null instead of an exception.
	 * Values come back trimmed.
	 */
	protected String getCol(CSVRecord r, int col) {
		try {
			String s = r.get(col - 1);
			if(s == null) {
				return null;
			}
			
			return s.trim();
		}
		catch(Exception e) { }
		
		return null;
	}
	
	/**
	 * Returns everything before the last space, or the whole trimmed text if there is no space.
	 * Blank input gives null.
	 */
	protected String firstName(String s) {
		if(StringUtils.isBlank(s)) {
			return null;
		}
		s = s.trim();
		
		int i = s.lastIndexOf(' ');
		if(i < 0) {
			return s;
		}
		return s.substring(0, i);
	}
	
	/**
	 * Returns everything after the last space, or the whole trimmed text if there is no space. For
	 * a one-word name, firstName and lastName return the same value.
	 */
	protected String lastName(String s) {
		if(StringUtils.isBlank(s)) {
			return null;
		}
		s = s.trim();
		
		int i = s.lastIndexOf(' ');
		if(i < 0) {
			return s;
		}
		return s.substring(i+1);
	}
	
	/**
	 * Turns blank text and the placeholders "unknown" and "none" into null. Text that basicDate
	 * cannot parse also gives null rather than failing the import.
	 */
	protected Date toDate(String s) {
		if(StringUtils.isBlank(s)) {
			return null;
		}
		
		if("unknown".equals(s) || "none".equals(s)) {
			return null;
		}
		
		try {
			return basicDate.parse(s);
		}
		catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Reads five consecutive columns from startIndex: street1, street2, city, state and zip. For
	 * example, a start of 14 reads columns 14 through 18 for the owner.
	 */
	protected void populateAddress(Address address, CSVRecord r, int startIndex) {
		address.setStreet1(getCol(r, startIndex));
		address.setStreet2(getCol(r, startIndex + 1));
		address.setCity(getCol(r, startIndex + 2));
		address.setState(getCol(r, startIndex + 3));
		address.setZip(getCol(r, startIndex + 4));
	}
	
	/**
	 * Matching is case-sensitive, and both "commerical" and "commercial" give COMMERCIAL. Unlike
	 * the other converters, any unrecognized non-null text falls through to SINGLE_FAMILY instead
	 * of null.
	 */
	protected BuildingType toBuildingType(String s) {
		if(s == null) {
			return null;
		}
		else if("commerical".equals(s) || "commercial".equals(s)) {
			return BuildingType.COMMERCIAL;
		}
		else if("industrial".equals(s)) {
			return BuildingType.INDUSTRIAL;
		}
		else if("residential - single family".equals(s)) {
			return BuildingType.SINGLE_FAMILY;
		}
		else if("residential - appartment".equals(s)) {
			return BuildingType.APARTMENT;
		}

		return BuildingType.SINGLE_FAMILY;
	}
	
	/**
	 * Returns "" for both null and empty input, and the input itself otherwise.
	 */
	protected String emptyIfNull(String s) {
		return StringUtils.defaultIfEmpty(s, "");
	}
	
	/**
	 * "yes" or "true" gives true and "no" or "false" gives false, in any case. Any other text,
	 * such as "y", gives null, not false.
	 */
	protected Boolean toBoolean(String b) {
		if(b == null) {
			return null;
		}
		
		b = b.toLowerCase();
		
		if("yes".equals(b) || "true".equals(b)) {
			return true;
		}
		else if("no".equals(b) || "false".equals(b)) {
			return false;
		}
		
		return null;
	}
	
	/**
	 * Finds buildings whose password is still null, for example those that importOldPasswords did
	 * not match.
	 */
	public List<Building> getBuildingsWithBlankPasswords() {
		return entityManager.createQuery("select b from Building b where password is null").getResultList();
	}
}
