/*
 * Models one recognition response in two parts. brs is a coded result whose data holds the matched
 * book, the page with its audio lists, timing figures, a prediction and similar-book candidates.
 * fds is a second coded result with a point prediction and timing values. Every nested type is a
 * non-static inner class, so an instance exists only bound to an instance of its enclosing class:
 * a DataBean needs a BrsBean, which in turn needs a RecognizeEntity. Nearly all members are
 * getters; three setters allow algContext, the book's repos and its currentRepo to be replaced
 * after the object is built.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

public class RecognizeEntity {


    /**
     * Neither part is initialized here, so each stays null until assigned. On an empty instance,
     * getBrs().getData() throws NullPointerException.
     */
    private BrsBean brs;
    private FdsBean fds;

    public BrsBean getBrs() {
        return brs;
    }

    public FdsBean getFds() {
        return fds;
    }

    /**
     * Pairs an int code and a msg with the data payload. This class does not interpret code, so
     * deciding success or failure is left to the reader of these getters.
     */
    public class BrsBean {

        private int code;
        private DataBean data;
        private String msg;

        public int getCode() {
            return code;
        }

        public DataBean getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Payload that collects the recognition details. Each object-typed field stays null unless
         * it is filled, independently of the others, so book may be present while page is null.
         */
        public class DataBean {

            /**
             * LocationData and LocationSuccess start with a capital letter, unlike the other
             * fields. They are read through getLocationData and isLocationSuccess.
             */
            private String LocationData;
            private boolean LocationSuccess;
            private String algContext;
            private BookBean book;
            private String imageId;
            private PageBean page;
            private PerformanceBean performance;
            private PredictBean predict;
            private int recType;
            /**
             * similarBooks may be null or empty, and its order is kept as stored. Each entry
             * carries a priority, but the list is not sorted here.
             */
            private List<SimilarBooksBean> similarBooks;

            public String getAlgContext() {
                return algContext;
            }

            public BookBean getBook() {
                return book;
            }

            public String getImageId() {
                return imageId;
            }

            public String getLocationData() {
                return LocationData;
            }

            public PageBean getPage() {
                return page;
            }

            public PerformanceBean getPerformance() {
                return performance;
            }

            public PredictBean getPredict() {
                return predict;
            }

            public int getRecType() {
                return recType;
            }

            public List<SimilarBooksBean> getSimilarBooks() {
                return similarBooks;
            }

            public boolean isLocationSuccess() {
                return LocationSuccess;
            }

            /**
             * The only setter on DataBean, so algContext can be replaced after construction while
             * every other field keeps its first value.
             */
            public void setAlgContext(String algContext) {
                this.algContext = algContext;
            }

            /**
             * A book summary inside a recognition result. It shares field names such as author,
             * isbn and securityId with BookInfoEntity but is a separate type, and nothing here
             * converts between the two.
             */
            public class BookBean {

                private String author;
                private int bookId;
                private String bookName;
                private String description;
                private String extraData;
                private String isbn;
                private int mainPage;
                private String publisher;
                private String securityId;
                private String seriesTitle;
                private String thumbnailCoverImage;
                private int totalPage;
                private int resourceType;
                /**
                 * repos and currentRepo reuse BookResourceLibraryInfoEntity. Nothing requires
                 * currentRepo to be an element of repos. setRepos stores the passed list reference
                 * itself, so later changes to that list show through getRepos.
                 */
                private List<BookResourceLibraryInfoEntity>  repos;
                private BookResourceLibraryInfoEntity   currentRepo;


                public String getAuthor() {
                    return author;
                }

                public int getBookId() {
                    return bookId;
                }

                public String getBookName() {
                    return bookName;
                }

                public BookResourceLibraryInfoEntity getCurrentRepo() {
                    return currentRepo;
                }

                public String getDescription() {
                    return description;
                }

                public String getExtraData() {
                    return extraData;
                }

                public String getIsbn() {
                    return isbn;
                }

                public int getMainPage() {
                    return mainPage;
                }

                public String getPublisher() {
                    return publisher;
                }

                public List<BookResourceLibraryInfoEntity> getRepos() {
                    return repos;
                }

                public int getResourceType() {
                    return resourceType;
                }

                public String getSecurityId() {
                    return securityId;
                }

                public String getSeriesTitle() {
                    return seriesTitle;
                }

                public String getThumbnailCoverImage() {
                    return thumbnailCoverImage;
                }

                public int getTotalPage() {
                    return totalPage;
                }

                public void setCurrentRepo(BookResourceLibraryInfoEntity currentRepo) {
                    this.currentRepo = currentRepo;
                }

                public void setRepos(List<BookResourceLibraryInfoEntity> repos) {
                    this.repos = repos;
                }

                @Override
                public String toString() {
                    // Lists every scalar field with string values in quotes, but leaves out repos
                    // and currentRepo.
                    return "BookBean{" +
                            "author='" + author + '\'' +
                            ", bookId=" + bookId +
                            ", bookName='" + bookName + '\'' +
                            ", description='" + description + '\'' +
                            ", extraData='" + extraData + '\'' +
                            ", isbn='" + isbn + '\'' +
                            ", mainPage=" + mainPage +
                            ", publisher='" + publisher + '\'' +
                            ", securityId='" + securityId + '\'' +
                            ", seriesTitle='" + seriesTitle + '\'' +
                            ", thumbnailCoverImage='" + thumbnailCoverImage + '\'' +
                            ", totalPage=" + totalPage +
                            ", resourceType=" + resourceType +
                            '}';
                }
            }

            /**
             * Identifies the matched page by several separate numbers, pageId, pagination,
             * physicalIndex and type, along with bookId, modelId and imageId. Nothing here relates
             * these to each other or to DataBean's own imageId.
             */
            public class PageBean {

                private AudiosBean audios;
                private int bookId;
                private String extraData;
                private String imageId;
                private int modelId;
                private int pageId;
                private int pagination;
                private int physicalIndex;
                private int type;

                public AudiosBean getAudios() {
                    return audios;
                }

                public int getBookId() {
                    return bookId;
                }

                public String getExtraData() {
                    return extraData;
                }

                public String getImageId() {
                    return imageId;
                }

                public int getModelId() {
                    return modelId;
                }

                public int getPageId() {
                    return pageId;
                }

                public int getPagination() {
                    return pagination;
                }

                public int getPhysicalIndex() {
                    return physicalIndex;
                }

                public int getType() {
                    return type;
                }

                /**
                 * Groups VTAudioBean lists into background music, effect sounds and voice. With no
                 * setters, each list is only read here and is null when it was not supplied.
                 */
                public class AudiosBean {
                    private List<VTAudioBean> bgMusic;
                    private List<VTAudioBean> effectSound;
                    private List<VTAudioBean> voice;

                    public List<VTAudioBean> getBgMusic() {
                        return bgMusic;
                    }

                    public List<VTAudioBean> getEffectSound() {
                        return effectSound;
                    }

                    public List<VTAudioBean> getVoice() {
                        return voice;
                    }
                }
            }

            /**
             * Timing and size figures for the recognition run. startAt is a long while the other
             * counters are int, and textFineGrainTime is typed Object, so its runtime type must be
             * checked before use.
             */
            public class PerformanceBean {

                private ImagePerformanceLoggerBean imagePerformanceLogger;
                private int imageSize;
                private int recognitionTotal;
                private int sampleLogCost;
                private long startAt;
                private Object textFineGrainTime;
                private int textOCRTime;

                public ImagePerformanceLoggerBean getImagePerformanceLogger() {
                    return imagePerformanceLogger;
                }

                public int getImageSize() {
                    return imageSize;
                }

                public int getRecognitionTotal() {
                    return recognitionTotal;
                }

                public int getSampleLogCost() {
                    return sampleLogCost;
                }

                public long getStartAt() {
                    return startAt;
                }

                public Object getTextFineGrainTime() {
                    return textFineGrainTime;
                }

                public int getTextOCRTime() {
                    return textOCRTime;
                }

                /**
                 * Per-stage image figures stored as ints, with a long startAt kept apart from the
                 * enclosing PerformanceBean's startAt. imageTotalCost is stored as given and is
                 * not computed from the other stages.
                 */
                public class ImagePerformanceLoggerBean {

                    private int featureCost;
                    private int imageFineGrainPost;
                    private int imageLocposCost;
                    private int imageTotalCost;
                    private int nimageFineGrainedPreprocess;
                    private int queryIdCost;
                    private long startAt;
                    private int tempLoad;
                    private int topKCost;
                    private int vqCost;

                    public int getFeatureCost() {
                        return featureCost;
                    }

                    public int getImageFineGrainPost() {
                        return imageFineGrainPost;
                    }

                    public int getImageLocposCost() {
                        return imageLocposCost;
                    }

                    public int getImageTotalCost() {
                        return imageTotalCost;
                    }

                    public int getNimageFineGrainedPreprocess() {
                        return nimageFineGrainedPreprocess;
                    }

                    public int getQueryIdCost() {
                        return queryIdCost;
                    }

                    public long getStartAt() {
                        return startAt;
                    }

                    public int getTempLoad() {
                        return tempLoad;
                    }

                    public int getTopKCost() {
                        return topKCost;
                    }

                    public int getVqCost() {
                        return vqCost;
                    }
                }
            }

            /**
             * A category string with a success flag. success defaults to false, so an unfilled
             * PredictBean reads as unsuccessful.
             */
            public class PredictBean {

                private String category;
                private boolean success;

                public String getCategory() {
                    return category;
                }

                public boolean isSuccess() {
                    return success;
                }
            }

            /**
             * One candidate book given by bookId and repoId, with a priority. The class does not
             * rank or compare candidates.
             */
            public class SimilarBooksBean {

                private int bookId;
                private int priority;
                private int repoId;

                public int getBookId() {
                    return bookId;
                }

                public int getPriority() {
                    return priority;
                }

                public int getRepoId() {
                    return repoId;
                }

                @Override
                public String toString() {
                    // Prints the three fields inside braces, for example
                    // SimilarBooksBean{bookId=12, priority=1, repoId=3}.
                    return "SimilarBooksBean{" +
                            "bookId=" + bookId +
                            ", priority=" + priority +
                            ", repoId=" + repoId +
                            '}';
                }
            }
        }
    }

    /**
     * The second response part, with its own code, msg and state, a device string, a prediction
     * point and two double timing values. It shares no fields with BrsBean.
     */
    public class FdsBean {

        private int code;
        private String device;
        private String msg;
        private PredictionBean prediction;
        /**
         * prediction_time and preprocess_time keep their underscores, and their getters
         * getPrediction_time and getPreprocess_time follow those names exactly.
         */
        private double prediction_time;
        private double preprocess_time;
        private int state;

        public int getCode() {
            return code;
        }

        public String getDevice() {
            return device;
        }

        public String getMsg() {
            return msg;
        }

        public PredictionBean getPrediction() {
            return prediction;
        }

        public double getPrediction_time() {
            return prediction_time;
        }

        public double getPreprocess_time() {
            return preprocess_time;
        }

        public int getState() {
            return state;
        }

        /**
         * Holds integer x and y. Both default to 0, so an unset point cannot be told apart from a
         * real point at the origin.
         */
        public class PredictionBean {

            private int x;
            private int y;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }
    }


}
