/*
 * Phone-registry subtype that each of its three constructors tags with type 4; the overloads fill
 * name, number and photo URI, or only the number, through inherited fields.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Model;

public class ContactPhoneRegistry extends PhoneRegistry {
	
	public ContactPhoneRegistry() {
		super();
		
		this.setType(4);
	}

	public ContactPhoneRegistry(long id,String name,String photouri,String number) {
		super();
		this.setId(id);
		this.name=name;
		this.number=number;
		this.photouri=photouri;
		this.setType(4);
	}
	
	public ContactPhoneRegistry(String number) {
		super();
		this.number=number;
		this.setType(4);
	}
	

	@Override
	public String toString() {
		return "ContactPhoneRegistry [name=" + name + ", number=" + number + 
				", address=\" + address]";
	}
	
	

	
}
