/*
 * Holds the parsed answer of the template service: a success flag, a message, and an ObjBean. The
 * ObjBean has the template's fields in module.module and the entry's own fields in modulecustom.
 * Both kinds of field implement MessageAdapterBean, a MultiItemEntity, so one multi-type list can
 * hold them and pick each row layout from getItemType. ModuleBean derives its type from its type
 * string and its complex columns, while ModulecustomBean always reports 3. Date fields and complex
 * fields carry their parts in DateRuleText and ComplexTypeRuleText.
 */
package com.welnetro.wiki.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Info-box template of an entry, as the template service sends it: the template's modules and the
 * entry's custom modules. Each module knows which editor row shows it (its item type).
 */
public class BeanEditMessage {
    private boolean success;
    private String msg;
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    /**
     * A row of the info-box editor.
     */
    public interface MessageAdapterBean extends MultiItemEntity {
    }

    public static class ObjBean {
        private ModuleBeanX module;
        private List<ModulecustomBean> modulecustom;

        public ModuleBeanX getModule() {
            return module;
        }

        public List<ModulecustomBean> getModulecustom() {
            return modulecustom;
        }

        public static class ModuleBeanX {
            /**
             * Holds the template fields in the order of the answer; the nested module.module
             * follows the shape of the answer.
             */
            private List<ModuleBean> module;

            public List<ModuleBean> getModule() {
                return module;
            }

            /**
             * One field of the template. Its type ("string", "select", "date" or "complextype")
             * and, for complex fields, its columns pick the editor row:
             * 0 date, 1 one-column list, 2 pick from a list, 4 text, 5 two-column list,
             * 6 columns picked from lists.
             */
            public static class ModuleBean implements MessageAdapterBean {
                /**
                 * getItemType compares this string exactly and case-sensitively, and any unlisted
                 * or null value gives type 4.
                 */
                private String type;
                private String name;
                private String value;
                private boolean available;
                private String describe;
                private String description;
                private String row;
                private String ruletext;
                private DateRuleText dateRuleText;
                private ComplexTypeRuleText complexTypeRuleText;

                public String getType() {
                    return type;
                }

                /**
                 * getItemType reads type on every call, so setting it changes the row type the
                 * field reports from then on.
                 */
                public void setType(String type) {
                    this.type = type;
                }

                public String getName() {
                    return name;
                }

                public String getValue() {
                    return value;
                }

                public boolean getAvailable() {
                    return available;
                }

                public String getDescribe() {
                    return describe;
                }

                public String getDescription() {
                    return description;
                }

                public String getRow() {
                    return row;
                }

                public String getRuletext() {
                    return ruletext;
                }

                public DateRuleText getDateRuleText() {
                    return dateRuleText;
                }

                public ComplexTypeRuleText getComplexTypeRuleText() {
                    return complexTypeRuleText;
                }

                /**
                 * Worked cases: "date" gives 0. "complextype" gives 6 with columns [select,
                 * string], 5 with [string, string], and 1 with one column, an empty or null list,
                 * or no rule text. "string" or null gives 4.
                 */
                @Override
                public int getItemType() {
                    if ("date".equals(type)) {
                        return 0;
                    }
                    if ("select".equals(type)) {
                        return 2;
                    }
                    if ("complextype".equals(type)) {
                        List<ComplexTypeRuleText.ValueBean> columns =
                                complexTypeRuleText == null ? null : complexTypeRuleText.getValue();
                        // A complex field needs two or more columns to get type 5 or 6. Only the
                        // first column's type decides between the two, and a null first column
                        // counts as not select, giving 5.
                        if (columns != null && columns.size() > 1) {
                            return columns.get(0) != null && "select".equals(columns.get(0).getType()) ? 6 : 5;
                        }
                        return 1;
                    }
                    return 4;
                }
            }

            /**
             * The columns of a complex field; the first column's value holds the rows, each a map
             * from column name to text.
             */
            public static class ComplexTypeRuleText {
                /**
                 * getItemType checks this list for null and for its size before it reads any
                 * column.
                 */
                private List<ValueBean> value;

                public List<ValueBean> getValue() {
                    return value;
                }

                public static class ValueBean {
                    private String type;
                    private String name;
                    private String ruletext;
                    /**
                     * Typed as Object so it can hold row maps as well as plain values, and callers
                     * must cast each element.
                     */
                    private List<Object> value;

                    public String getType() {
                        return type;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getRuletext() {
                        return ruletext;
                    }

                    public List<Object> getValue() {
                        return value;
                    }
                }
            }

            /**
             * The parts of a date field: year, month and day.
             */
            public static class DateRuleText {
                private List<ValueBean> value;

                public List<ValueBean> getValue() {
                    return value;
                }

                public static class ValueBean {
                    private String name;
                    private String value;
                    private String describe;

                    public String getName() {
                        return name;
                    }

                    public String getValue() {
                        return value;
                    }

                    /**
                     * This is the only setter in DateRuleText, so a date part's value can be
                     * changed in place on the parsed object.
                     */
                    public void setValue(String value) {
                        this.value = value;
                    }

                    public String getDescribe() {
                        return describe;
                    }
                }
            }
        }

        /**
         * A field the entry added to the template; index is its 1-based position among them.
         */
        public static class ModulecustomBean implements MessageAdapterBean {
            private int index;
            private String description;
            private String value;

            public int getIndex() {
                return index;
            }

            /**
             * Of the custom field's members, only index can be set, so its position can be
             * assigned after parsing.
             */
            public void setIndex(int index) {
                this.index = index;
            }

            public String getDescription() {
                return description;
            }

            public String getValue() {
                return value;
            }

            /**
             * Custom fields always report 3, a number no ModuleBean returns, so their rows never
             * share a layout with template fields.
             */
            @Override
            public int getItemType() {
                return 3;
            }
        }
    }
}
