/*
 * Holds a name and an integer position, sorts by position only, and gives the offset one past the
 * name: position 10 with name "ab" yields 13.
 */
package com.lordara.iniplugin;

class E2EField  implements Comparable{
	String name ;
	int position;
	public E2EField(String name, int position){
		this.name = name;
		this.position = position;
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public int getCutPosition(){
		return this.position + this.name.length()+1;
	}
	
	public int compareTo(Object arg)
	{
		int otherPosition = ((E2EField)arg).getPosition();
		if(this.position == otherPosition) return 0;
		
		return ( this.position > otherPosition)?1:-1;
	
	}
	
}
