/*
 * Four sort keys, each carrying a single-letter string code.
 */
package app.content.model;

//간략하게 한글자로 쓰자
public enum SortField {

    NAME("N"), DATE("D"), TYPE("T"), SIZE("S"),;

    public String code;

    SortField(String code) {
        this.code = code;
    }

}
