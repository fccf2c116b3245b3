package ch.torvevel.livreen1clic.file_manager;

/**
 * Élément de liste déroulante: le texte affiché et la valeur qu'il désigne.
 */
public class TextValue {
	private String text;
	private String value;

	public TextValue(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() { return text; }
	public String getValue() { return value; }

	public String toString() {
		return text;
	}
}
