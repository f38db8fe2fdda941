package co.alrorex.comm.api.bean;

/**
 * The same address shape (province, city and district ids plus street) as sent under
 * resident_address_attributes of the salariat profile and company_address of the unit.
 */
public class ResidentAddress extends Address {
}
