/*
 * Serializable contact with a relationship name. RelationEnum sorts relationship names into
 * relatives (type 1) and friends (type 2), each with a display order. A new contact is judged a
 * relative by its type field, and an existing one by its relationship name. compareTo sorts by the
 * enum order, highest first. isComplete uses reflection to report false when any declared field is
 * null.
 */
package co.alrorex.comm.api.bean;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 联系人对象
 *  
 */
public class ContactInfo implements Serializable, Comparable<ContactInfo> {

	private static final long serialVersionUID = 1L;
    private String relationship;
    private String name;
    private String position;
    private String company;
    private String mobile;
    private int id;
    /**
     * -1 matches neither group; only the two-argument constructor sets it.
     */
    private int type = -1;
    private boolean isNew = false;
    
    public ContactInfo(){};
    
    public ContactInfo(boolean isNew,int type){
    	this.type = type;
    	this.isNew = isNew;
    }
    
    public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

    public boolean isRelatives(){
    	boolean isRelatives = false;
    	if(isNew()){
    		isRelatives = type == RelationEnum.Relatives;
    	}else{
    		isRelatives = RelationEnum.isRelationInType(getRelationship(),RelationEnum.Relatives);
    	}
    	return isRelatives;
    }
    
	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

    
    public static enum RelationEnum{
    	/**
    	 * Relationship strings must equal these constant names exactly, case included, to be
    	 * matched.
    	 */
    	parents(1,1),spouse(1,2),sibling(1,3),teacher(2,4),classmate(2,5),friend(2,6),colleague(2,7);
    	private int type;
    	private int order ;
    	public static final int Relatives = 1;
    	public static final int Friends = 2;
    	RelationEnum(int type,int order){
    		this.type = type;
    		this.order = order;
    	}
    	
    	public int getOrder(){
    		return order;
    	}
    	public static boolean isRelationInType(String relation,int type){
    		boolean isInType = false;
    		for(RelationEnum e:values()){
    			if(e.name().equals(relation) && e.type == type){
    	    		isInType = true;
    	    		break;
    	    	}
    	    }
    		return isInType;
    	}
    	/**
    	 * Returns null when no constant has that name.
    	 */
    	private static RelationEnum getEnumByString(String relation){
    		RelationEnum enumValue = null;
    		for(RelationEnum e:values()){
    			if(e.name().equals(relation)){
    				enumValue = e;
    				break;
    			}
    		}
    		return enumValue;
    	}
    }

	@Override
	public int compareTo(ContactInfo another) {
		// Subtracts this order from the other's, so higher orders sort first: parents (1) against
		// friend (6) gives 5, so parents sorts after friend. Both relationships must be
		// RelationEnum names, or the null lookup throws.
		return RelationEnum.getEnumByString(another.getRelationship()).getOrder() - RelationEnum.getEnumByString(getRelationship()).getOrder();
	}
	
	public boolean isComplete(){
		boolean isComplete = true;
		// Declared fields include the static serialVersionUID and the int and boolean fields,
		// which box to non-null values, so only the five String fields can make this false.
		Field fields[] = getClass().getDeclaredFields();
		try {
			for(Field field:fields){
				if(field.get(this) == null){
					isComplete = false;
					break;
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return isComplete;
	}
}
