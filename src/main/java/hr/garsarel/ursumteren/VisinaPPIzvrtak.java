/*
 * Holds one height record's id with its pp, visina and izvrtak values; the constructor takes pp
 * before visina.
 */
package hr.garsarel.ursumteren;

public class VisinaPPIzvrtak {

	public Float visina;
	public Float pp;
	public Float izvrtak;
	public Integer PlohaVisinaId;

	public VisinaPPIzvrtak(Integer plohaVisinaId, Float pp, Float visina, Float izvrtak) {
		this.PlohaVisinaId = plohaVisinaId;
		this.visina = visina;
		this.pp = pp;
		this.izvrtak = izvrtak;
	}
}
