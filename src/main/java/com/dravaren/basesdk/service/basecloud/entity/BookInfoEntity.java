/*
 * Holds one book's descriptive record as plain mutable state. It combines text fields such as
 * author, title, ISBN, publisher, edition, series title and cover image links with integer codes
 * such as status, grade, period, state and classification. Every field has a matching getter and
 * setter that read or write it directly, with no checks, copies or conversions, so any value,
 * including null or a negative number, is stored as given. A new instance has null strings and
 * zero numbers until the setters run, and toString yields only the name field.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class BookInfoEntity    {


    /**
     * These strings hold the book's main display and download data. resourceDownloadURL and the
     * image fields stay raw strings and are not parsed into URL objects, so a malformed value is
     * kept as it is.
     */
    private String author;
    private String name;
    private String resourceDownloadURL;
    private String securityId;
    /**
     * totalPage is a plain int with no range check, so zero or a negative count is accepted and
     * returned unchanged.
     */
    private int totalPage;
    private String thumbnailCoverImage;

    private String coverImage;
    private String description;
    private String extraData;
    private String isbn;
    private String innerId;
    private String edition;
    private String publisher;
    private String seriesTitle;
    /**
     * timestamp is a long, while createdTime below is a String; each has its own setter, and
     * nothing here keeps the two consistent.
     */
    private long timestamp;
    private int period;
    private int repoId;



    /**
     * The meaning of these int codes is not defined in this class. Zero is both their default and
     * a value a setter can store, so an unset field cannot be told apart from a stored zero.
     */
    private int grade;
    /**
     * id and bookId are separate fields with separate setters, and nothing here ties one to the
     * other.
     */
    private int id;
    private int status;
    private int examine;
    private int recType;
    private int forbidden;
    private int recognizable;
    private int bookId;
    private int  modelId;
    private int  classification;
    /**
     * repoName is declared as Object, so its getter returns Object. A caller must check the
     * runtime type before casting, and the value may be null.
     */
    private Object   repoName;
    private int  state;
    private String createdTime;



    public String getAuthor() {
        return author;
    }

    public int getBookId() {
        return bookId;
    }

    public int getClassification() {
        return classification;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDescription() {
        return description;
    }

    public String getEdition() {
        return edition;
    }

    public int getExamine() {
        return examine;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getForbidden() {
        return forbidden;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }
    public String getInnerId() {
        return innerId;
    }

    public String getIsbn() {
        return isbn;
    }

    public int getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getRecType() {
        return recType;
    }

    public int getRecognizable() {
        return recognizable;
    }

    public int getRepoId() {
        return repoId;
    }

    public Object getRepoName() {
        return repoName;
    }

    public String getResourceDownloadURL() {
        return resourceDownloadURL;
    }

    public String getSecurityId() {
        return securityId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbnailCoverImage() {
        return thumbnailCoverImage;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }



    public void setExamine(int examine) {
        this.examine = examine;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setForbidden(int forbidden) {
        this.forbidden = forbidden;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    public void setRecognizable(int recognizable) {
        this.recognizable = recognizable;
    }

    public void setRepoId(int repoId) {
        this.repoId = repoId;
    }

    public void setRepoName(Object repoName) {
        this.repoName = repoName;
    }

    public void setResourceDownloadURL(String resourceDownloadURL) {
        this.resourceDownloadURL = resourceDownloadURL;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnailCoverImage(String thumbnailCoverImage) {
        this.thumbnailCoverImage = thumbnailCoverImage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Returns name as it is, with no prefix or other fields. If name was never set the method
     * returns null itself, and string concatenation then shows the text null.
     */
    @Override
    public String toString() {
        return name;
    }
}
