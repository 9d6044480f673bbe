/*
 * Holds one exchange-history entry as plain strings that the JSON parser fills through the
 * annotated setters and HistoryHolder reads for display. No value is parsed, validated or
 * formatted here.
 */
package net.caltano.pig.exchange;

import net.caltano.json.JsonProperty;

public class ExchangeRecord {
    private String type;
    private String pay;
    private String status;
    private String submit;
    private String title;

    public String getPay() {
        return pay;
    }

    public String getSubmit() {
        return submit;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    @JsonProperty("pay")
    public void setPay(String pay) {
        this.pay = pay;
    }

    /**
     * The status field is filled from the JSON key "comment", not "status", and getStatus returns
     * that text.
     */
    @JsonProperty("comment")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("submit")
    public void setSubmit(String submit) {
        this.submit = submit;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }
}
