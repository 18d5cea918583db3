package com.garmevex.sjhfz.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of ApiConfig.engineerIndex.
 */
public class EngineerBean {
    public int status;
    public DataDean data;

    public static class DataDean {
        @SerializedName("switch")
        public SwitchDean switchX;

        public static class SwitchDean {
            public List<EngineerDean> engineer;

            public static class EngineerDean {
                public int id;
                public String avatar;
                public String name;
                public String position;
                public String major;
                public String score;
                public String num;
                public String service_description;
                public String worktime;
                public String clientnum;
                public String responsetime;
                public String introduction;
                public List<EvaluateLabelDean> evaluate_label;
                public List<EvaluateUserDean> evaluate_user;

                public static class EvaluateLabelDean {
                    public String content;
                    public String num;
                }

                public static class EvaluateUserDean {
                    public String mobile;
                    public String date;
                    public String content;
                }
            }
        }
    }
}
