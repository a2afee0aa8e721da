/*
 * Holds one FAQ question and its answer, both starting as empty strings.
 */
package app.pedometer.models;

public class FaqModel {
	public String questions,answer;
	public FaqModel(){
		questions="";
		answer="";
	}
}
