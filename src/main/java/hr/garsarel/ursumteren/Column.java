/*
 * Holds a column's name, type and trailing text and joins them with single spaces, so name "x"
 * with type "INTEGER" gives "x INTEGER" from nt(), and all() adds the rest after one more space.
 */
package hr.garsarel.ursumteren;

class Column {
	private String _name;
	private String _type;
	private String _rest;
	
	public Column(String name, String type, String rest) {
		_name = name;
		_type = type;
		_rest = rest;
	}
	
	public Column(String name, String type) {
		this(name, type, "");
	}
	
	public String name() {return _name;}
	
	public String nt() { return _name + " " + _type; }
	
	public String all() { return _name + " " + _type + " " + _rest; }

	/**
	 * Keeps the input order, so names line up index for index with the columns, and an empty array
	 * gives an empty result.
	 */
	public static String[] ColumnsToStrings(Column[] columns) {
		String[] from = new String[columns.length];

		for (int i=0; i<columns.length; i++)
			from[i] = columns[i].name();

		return from;
	}	
}
