/*
 * Collects the GUI's shared constants: four view-mode integers, a numbered set of tree node-type
 * integers, image file names, and a pair of HTML fragments for tooltips. Every member is a public
 * static final field with a constant initializer, so there are no methods and no instance state,
 * and other code reads each value through the class name. Because these fields are compile-time
 * constants, Java copies their values into each class that uses them. A changed value here only
 * reaches classes that are recompiled against it. The int groups reuse small numbers, and several
 * image file names are held by more than one field.
 */
package com.dravilin.rb.gui;

/**
 * Declares no constructor, so Java supplies a public no-argument one, but nothing here depends on
 * an instance. Qualified names of these constant fields are constant expressions, so the int
 * values can be used as case labels in a switch statement.
 */
public class RBConstants
{
//
// The following integers represent view modes.
//
  public static final int VIEW_Large   =   0;
  public static final int VIEW_Small   =   1;
  public static final int VIEW_List    =   2;
  /**
   * VIEW_Detail at 3 is the largest view mode, so an int outside 0 to 3 matches none of the four
   * view constants.
   */
  public static final int VIEW_Detail  =   3;

//
// The following integers represent types used to determine how to display objects in the server registry tree.
//
  public static final int TYPE_Root               =   0;
  public static final int TYPE_Group              =   1;
  public static final int TYPE_Server             =   2;
  public static final int TYPE_Datasource         =   3;
  public static final int TYPE_Block              =   4;
  public static final int TYPE_Rule               =   5;
  public static final int TYPE_FunctionGroup      =   6;
  public static final int TYPE_User               =   7;
  public static final int TYPE_Tables             =   8;
  /**
   * Plural container types such as TYPE_Datasources at 9 are separate values from their singular
   * items, such as TYPE_Datasource at 3. A comparison against one never matches the other.
   */
  public static final int TYPE_Datasources        =   9;
  public static final int TYPE_Blocks             =   10;
  public static final int TYPE_Rules              =   11;
  public static final int TYPE_Function           =   12;
  public static final int TYPE_Users              =   13;
  public static final int TYPE_Columns            =   14;
  public static final int TYPE_Values             =   15;
  public static final int TYPE_CauseField         =   16;
  public static final int TYPE_EffectField        =   17;
  public static final int TYPE_AppliedFunctions   =   18;
  public static final int TYPE_KeyField           =   19;
  public static final int TYPE_EmptyField         =   20;
  /**
   * The insert, update and delete effect types are adjacent at 21 to 23. TYPE_HTTPEffect and
   * TYPE_SMTPEffect sit later at 34 and 35, and TYPE_Effect at 53, so effect-related types do not
   * form one contiguous range that a single bounds check could cover.
   */
  public static final int TYPE_InsertEffect       =   21;
  public static final int TYPE_UpdateEffect       =   22;
  public static final int TYPE_DeleteEffect       =   23;
  public static final int TYPE_ImportTable        =   24;
  public static final int TYPE_FunctionSubgroup   =   25;
  public static final int TYPE_UserFunction       =   26;
  /**
   * TYPE_SQL jumps to 28 after TYPE_UserFunction at 26, which leaves 27 unused. The gap does not
   * shift any later value.
   */
  public static final int TYPE_SQL                =   28;
  public static final int TYPE_Assertion          =   29;
  public static final int TYPE_Result             =   30;
  public static final int TYPE_ReportGroup        =   31;
  public static final int TYPE_Reports            =   32;
  public static final int TYPE_InputField         =   33;
  public static final int TYPE_HTTPEffect         =   34;
  public static final int TYPE_SMTPEffect         =   35;
  public static final int TYPE_DestField          =   36;
  public static final int TYPE_TemplateGroup      =   37;
  public static final int TYPE_TemplateLibrary    =   38;
  public static final int TYPE_RuleTemplate       =   39;
  /**
   * The LDAP-related types are spread out: TYPE_LDAP is 40, TYPE_LDAPResult is 46 and TYPE_LDAPDN
   * is 52, with unrelated types between them.
   */
  public static final int TYPE_LDAP               =   40;
  public static final int TYPE_ScreenScrape       =   41;
  /**
   * TYPE_UserRole is 43 while TYPE_ScreenScrape above is 41, so 42 is the second and last unused
   * number. From here the values rise by one per line, without a break, up to TYPE_Tools at 74.
   */
  public static final int TYPE_UserRole           =   43;
  public static final int TYPE_KeyValueFunction   =   44;
  public static final int TYPE_ScriptedFunction   =   45;
  public static final int TYPE_LDAPResult         =   46;
  public static final int TYPE_Action             =   47;
  public static final int TYPE_ResultSet          =   48;
  public static final int TYPE_ActionLogEntry     =   49;
  public static final int TYPE_ScheduledRule      =   50;
  public static final int TYPE_Log                =   51;
  public static final int TYPE_LDAPDN             =   52;
  public static final int TYPE_Effect             =   53;
  public static final int TYPE_HTTP               =   54;

  /**
   * The project types continue the sequence at 55 and 56 directly after TYPE_HTTP at 54. The blank
   * lines between these later groups are only spacing and mark no jump in value.
   */
  public static final int TYPE_ProjectGroup = 55;
  public static final int TYPE_Project      = 56;

  public static final int TYPE_BlankProject   = 57;
  public static final int TYPE_ReplicationProject   = 58;

  public static final int TYPE_ProjectSubgroup   = 59;

  /**
   * The scheduled and triggered cause types are adjacent at 60 and 61, and no other constant falls
   * between them.
   */
  public static final int TYPE_ScheduledCause   = 60;
  public static final int TYPE_TriggeredCause   = 61;

  public static final int TYPE_DatasourceDependency   = 62;

  /**
   * Values 63 through 71 are assigned one per line with no gap, giving nine constants in a row
   * from TYPE_Dependencies to TYPE_DataFlow.
   */
  public static final int TYPE_Dependencies = 63;
  public static final int TYPE_Management = 64;
  public static final int TYPE_Security = 65;
  public static final int TYPE_UserGroup = 66;
  public static final int TYPE_LicenseManager = 67;
  public static final int TYPE_Preferences = 68;
  public static final int TYPE_Session = 69;
  public static final int TYPE_Lock = 70;
  public static final int TYPE_DataFlow = 71;

  /**
   * The event probe types take 72 and 73 after TYPE_DataFlow at 71. TYPE_Tools below, at 74, is
   * the highest TYPE value declared in this class.
   */
  public static final int TYPE_EventProbeProject = 72;
  public static final int TYPE_EventProbeGroup = 73;

  public static final int TYPE_Tools = 74;

//
// The following strings represent names of image files.
//
  public static final String rbIcon                               = "rbicon.gif";
  /**
   * folderIcon and treeClosedIcon further down hold the same text, console_folder_closed.gif, as
   * two separate literals rather than one referring to the other. Changing either field alone
   * makes the two diverge.
   */
  public static final String folderIcon                           = "console_folder_closed.gif";
  public static final String licenseIcon                          = "license.gif";
  /**
   * The host images share the host_ prefix. Like the datasource images below, they include active,
   * inactive and unknown variants, so these three state words appear in both families.
   */
  public static final String hostGroupIcon                        = "host_group.gif";
  public static final String hostIcon                             = "host_plain.gif";
  public static final String hostNewIcon                          = "host_new.gif";
  public static final String hostPropertiesIcon                   = "host_properties.gif";
  public static final String hostActiveIcon                       = "host_active.gif";
  public static final String hostInactiveIcon                     = "host_inactive.gif";
  public static final String hostUnknownIcon                      = "host_unknown.gif";
  /**
   * Each datasource kind (database, LDAP and WebDAV) has plain, new, active, inactive and unknown
   * images, named datasource_, then the kind, then the state. Only the database kind also has a
   * large new image, ending in _new_l.
   */
  public static final String datasourceDBActiveIcon               = "datasource_db_active.gif";
  public static final String datasourceDBInactiveIcon             = "datasource_db_inactive.gif";
  public static final String datasourceDBUnknownIcon              = "datasource_db_unknown.gif";
  public static final String datasourceDBIcon                     = "datasource_db_plain.gif";
  public static final String datasourceDBNewIcon                  = "datasource_db_new.gif";
  public static final String datasourceDBNewLargeIcon             = "datasource_db_new_l.gif";
  public static final String datasourceLDAPNewIcon                = "datasource_ldap_new.gif";
  public static final String datasourceLDAPIcon                   = "datasource_ldap_plain.gif";
  public static final String datasourceLDAPActiveIcon             = "datasource_ldap_active.gif";
  public static final String datasourceLDAPInactiveIcon           = "datasource_ldap_inactive.gif";
  public static final String datasourceLDAPUnknownIcon            = "datasource_ldap_unknown.gif";
  public static final String datasourceWebDAVNewIcon              = "datasource_webdav_new.gif";
  public static final String datasourceWebDAVIcon                 = "datasource_webdav_plain.gif";
  public static final String datasourceWebDAVActiveIcon           = "datasource_webdav_active.gif";
  public static final String datasourceWebDAVInactiveIcon         = "datasource_webdav_inactive.gif";
  public static final String datasourceWebDAVUnknownIcon          = "datasource_webdav_unknown.gif";
  /**
   * Most rule images start with rule_. The activate and deactivate pairs each come as an _s and an
   * _l file, which the field names mark as Small and Large. The action images further down use the
   * same suffixes for their small and dialog sizes.
   */
  public static final String ruleIcon                             = "rule.gif";
  public static final String ruleNewIcon                          = "rule_new.gif";
  public static final String ruleNewLargeIcon                     = "rule_new_l.gif";
  public static final String ruleIncompleteIcon                   = "rule_incomplete.gif";
  public static final String ruleMoveIcon                         = "rule_move.gif";
  public static final String ruleRefreshIcon                      = "rule_refresh.gif";
  public static final String ruleVerifyIcon                       = "rule_verify.gif";
  public static final String ruleActivateSmallIcon                = "rule_activate_s.gif";
  public static final String ruleActivateLargeIcon                = "rule_activate_l.gif";
  public static final String ruleDeactivateSmallIcon              = "rule_deactivate_s.gif";
  public static final String ruleDeactivateLargeIcon              = "rule_deactivate_l.gif";
  /**
   * The three user images are user_single, user_group and user_session. userIcon maps to
   * user_single.gif, not to a file named user.gif.
   */
  public static final String userIcon                             = "user_single.gif";
  public static final String userGroupIcon                        = "user_group.gif";
  public static final String userSessionIcon                      = "user_session.gif";
  public static final String messageIcon                          = "message.gif";
  /**
   * tableIcon and tableLargeIcon follow the usual pairing of a plain name and the same name with
   * _l for the large form.
   */
  public static final String tableIcon                            = "table.gif";
  public static final String tableLargeIcon                       = "table_l.gif";
  public static final String fieldIcon                            = "table_field.gif";
  /**
   * The cause field images use effect_ as their file prefix, just as the effect field image does.
   * No file name here starts with cause_.
   */
  public static final String causeFieldIcon                       = "effect_causefield.gif";
  public static final String causeFieldPreIcon                    = "effect_causefield_pre.gif";
  public static final String effectFieldIcon                      = "effect_effectfield.gif";
  public static final String transformsLargeIcon                  = "transform_l.gif";
  /**
   * functionNewLargeIcon is function_l.gif, not function_new_l.gif, and reportNewLargeIcon and
   * projectNewLargeIcon use the same short form. datasourceDBNewLargeIcon and ruleNewLargeIcon
   * keep _new_l, so a NewLarge field name does not predict its file name.
   */
  public static final String functionIcon                         = "function.gif";
  public static final String functionNewIcon                      = "function_new.gif";
  public static final String functionNewLargeIcon                 = "function_l.gif";
  /**
   * embedIcon repeats the literal function.gif instead of referring to functionIcon. The two share
   * an image only while both literals match: editing functionIcon leaves embedIcon unchanged. By
   * contrast, scheduleIcon further down is defined from actionSleepIcon and follows it.
   */
  public static final String embedIcon                            = "function.gif";
  public static final String diagramIcon                          = "diagram.gif";
  /**
   * The two effect value images differ only in their last word, empty versus custom, after a
   * shared effect_value_ prefix.
   */
  public static final String effectValueEmptyIcon                 = "effect_value_empty.gif";
  public static final String effectValueCustomIcon                = "effect_value_custom.gif";
  public static final String reportIcon                           = "report.gif";
  public static final String reportNewIcon                        = "report_new.gif";
  public static final String reportNewLargeIcon                   = "report_l.gif";
  /**
   * executeIcon and executeLargeIcon do not share a stem: the small image is execute.gif, while
   * the large one is rule_execute_l.gif.
   */
  public static final String executeIcon                          = "execute.gif";
  public static final String executeLargeIcon                     = "rule_execute_l.gif";
  public static final String depLinkIcon                          = "link.gif";
  /**
   * Three edit actions (refresh, delete and properties) also have a large file ending in _l.
   * Refresh additionally has a green variant, so it has three files in all.
   */
  public static final String editSaveIcon                         = "edit_save.gif";
  public static final String editRenameIcon                       = "edit_rename.gif";
  public static final String editRefreshIcon                      = "edit_refresh.gif";
  public static final String editRefreshGreenIcon                 = "edit_refresh_green.gif";
  public static final String editRefreshLargeIcon                 = "edit_refresh_l.gif";
  public static final String editDeleteIcon                       = "edit_delete.gif";
  public static final String editDeleteLargeIcon                  = "edit_delete_l.gif";
  public static final String editPropertiesIcon                   = "edit_properties.gif";
  public static final String editPropertiesLargeIcon              = "edit_properties_l.gif";
  public static final String editCloseIcon                        = "edit_close.gif";
  public static final String editRedoIcon                         = "edit_redo.gif";
  public static final String editUndoIcon                         = "edit_undo.gif";
  public static final String editCutIcon                          = "edit_cut.gif";
  public static final String editPasteIcon                        = "edit_paste.gif";
  public static final String editCopyIcon                         = "edit_copy.gif";
  public static final String helpIcon                             = "help.gif";
  /**
   * keyIcon, keyTableIcon and keyLargeIcon further down are three different files. keyTableIcon
   * uses the keyfield_ prefix rather than key_.
   */
  public static final String keyIcon                              = "key.gif";
  public static final String keyTableIcon                         = "keyfield_table.gif";
  public static final String logIcon                              = "log.gif";
  public static final String tableArrowIcon                       = "tablearrow.gif";
  public static final String tableStarIcon                        = "tablestar.gif";
  /**
   * The four ball images are status_ followed by a colour: green, yellow, red and gray. They share
   * the status_ prefix with the status images below but use colour words rather than state words.
   */
  public static final String greenBallIcon                        = "status_green.gif";
  public static final String yellowBallIcon                       = "status_yellow.gif";
  public static final String redBallIcon                          = "status_red.gif";
  public static final String grayBallIcon                         = "status_gray.gif";
  /**
   * Most status images are status_ followed by a state name. statusSimIcon is the exception, using
   * simulate16.gif, so it is not found by searching for the status_ prefix.
   */
  public static final String statusOkIcon                         = "status_ok.gif";
  public static final String statusWarnIcon                       = "status_warn.gif";
  public static final String statusErrorIcon                      = "status_error.gif";
  public static final String statusIncompleteIcon                 = "status_incomplete.gif";
  public static final String statusSimIcon                        = "simulate16.gif";
  public static final String statusSkipIcon                       = "status_skip.gif";
  public static final String statusCycleIcon                      = "status_cycle.gif";
  public static final String statusQueuedCancelIcon               = "status_queued_cancel.gif";
  public static final String statusQueuedIcon                     = "status_queued.gif";
  public static final String statusInfoIcon                       = "status_info.gif";
  /**
   * There are three lock images: status_lock.gif, a _green variant and a _grey variant. grey here
   * is spelled with an e, while grayBallIcon above uses gray with an a, and each spelling must
   * match its file exactly.
   */
  public static final String statusLockIcon                       = "status_lock.gif";
  public static final String statusLockSelfIcon                   = "status_lock_green.gif";       // Green Lock
  public static final String statusLockOtherIcon                   = "status_lock_grey.gif";
  public static final String tipIcon                              = "tip.gif";
  public static final String ruleswinIcon                         = "ruleswin.gif";
  public static final String resultIcon                           = "result.gif";
  public static final String reservedResultIcon                   = "result_reserved.gif";
  /**
   * iteratorResultIcon repeats result.gif from resultIcon as its own literal, so the two are
   * identical now but change independently. reservedResultIcon and resultSetIcon have files of
   * their own.
   */
  public static final String iteratorResultIcon                   = "result.gif";
  public static final String resultSetIcon                        = "result_set.gif";
  /**
   * treeOpenIcon and treeClosedIcon form the open and closed pair of console_folder images.
   * treeClosedIcon names the same file as folderIcon, and consoleFolderUpIcon further down is a
   * third console_folder image.
   */
  public static final String treeOpenIcon                         = "console_folder_open.gif";
  public static final String treeClosedIcon                       = "console_folder_closed.gif";
  public static final String treeExpandIcon                       = "console_tree_expand.gif";
  public static final String treeCollapseIcon                     = "console_tree_collapse.gif";
  public static final String alCenterIcon                         = "al_center.gif";
  public static final String alJustifyIcon                        = "al_justify.gif";
  public static final String alLeftIcon                           = "al_left.gif";
  public static final String alRightIcon                          = "al_right.gif";
  /**
   * The bold and italic font images each come in a pair numbered 1 and 2. The numbers appear only
   * in the file names, and nothing here says how the two members of a pair differ.
   */
  public static final String fontBold1Icon                        = "font_bold1.gif";
  public static final String fontBold2Icon                        = "font_bold2.gif";
  public static final String fontItalic1Icon                       = "font_italic1.gif";
  public static final String fontItalic2Icon                       = "font_italic2.gif";
  public static final String fileNewIcon                          = "file_new.gif";
  public static final String keyLargeIcon                         = "key_l.gif";
  /**
   * templateIcon points at rule_template.gif, using the rule_ prefix rather than template_.
   * templateHeader further down is a different file, template_header.gif.
   */
  public static final String templateIcon                         = "rule_template.gif";
  /**
   * Each of the active, simulation and inactive effect images has both a plain form and a pre
   * form, for example effect_active against effect_pre_active. This mirrors the causeFieldIcon and
   * causeFieldPreIcon pair above.
   */
  public static final String effectEditIcon                       = "effect_edit.gif";
  public static final String effectNewIcon                        = "effect_new.gif";
  public static final String effectActiveIcon                     = "effect_active.gif";
  public static final String effectSimulationIcon                 = "effect_simulation.gif";
  public static final String effectInactiveIcon                   = "effect_inactive.gif";
  public static final String effectPreActiveIcon                  = "effect_pre_active.gif";
  public static final String effectPreSimulationIcon              = "effect_pre_simulation.gif";
  public static final String effectPreInactiveIcon                = "effect_pre_inactive.gif";
  /**
   * The four dialog images are dialog_, then a kind, then _l, so all four are the large form. The
   * field names drop both the dialog prefix and the size.
   */
  public static final String errorIcon                            = "dialog_error_l.gif";
  public static final String warningIcon                          = "dialog_warn_l.gif";
  public static final String infoIcon                             = "dialog_info_l.gif";
  public static final String questionIcon                         = "dialog_question_l.gif";
  /**
   * The arrow images are arrow_ followed by a direction or target. linkFieldsIcon maps to
   * arrow_fields.gif and downTableIcon to arrow_table_down.gif, so the word order in a file name
   * can differ from its field name.
   */
  public static final String backIcon                             = "arrow_back.gif";
  public static final String forwardIcon                          = "arrow_forward.gif";
  public static final String upIcon                               = "arrow_up.gif";
  public static final String downIcon                             = "arrow_down.gif";
  public static final String linkFieldsIcon                       = "arrow_fields.gif";
  public static final String downTableIcon                        = "arrow_table_down.gif";
  public static final String consoleFolderUpIcon                  = "console_folder_up.gif";
  public static final String consoleToggleTreeIcon                = "console_toggle.gif";
  /**
   * From here each action has up to seven images built from one stem: stem_s for the plain Icon
   * field, stem_m for ToolbarIcon, stem_select_m for ToolbarSelectIcon, the bare stem for
   * ToolbarIconBig, stem_select for ToolbarSelectIconBig, stem_click for ToolbarClickIconBig and
   * stem_l for DialogIcon. For example, with the stem action_assertion,
   * actionAssertionToolbarSelectIcon is action_assertion_select_m.gif. Assertion alone has two
   * small images, true and false, in place of a single plain one.
   */
  public static final String actionAssertionTrueIcon              = "action_assertion_true_s.gif";
  public static final String actionAssertionFalseIcon             = "action_assertion_false_s.gif";
  public static final String actionAssertionToolbarIcon           = "action_assertion_m.gif";
  public static final String actionAssertionToolbarSelectIcon     = "action_assertion_select_m.gif";
  public static final String actionAssertionToolbarIconBig        = "action_assertion.gif";
  public static final String actionAssertionToolbarSelectIconBig  = "action_assertion_select.gif";
  public static final String actionAssertionToolbarClickIconBig   = "action_assertion_click.gif";
  public static final String actionAssertionDialogIcon            = "action_assertion_l.gif";
  public static final String actionAssignIcon                     = "action_assign_s.gif";
  public static final String actionAssignToolbarIcon              = "action_assign_m.gif";
  public static final String actionAssignToolbarSelectIcon        = "action_assign_select_m.gif";
  public static final String actionAssignToolbarIconBig           = "action_assign.gif";
  public static final String actionAssignToolbarSelectIconBig     = "action_assign_select.gif";
  public static final String actionAssignToolbarClickIconBig      = "action_assign_click.gif";
  public static final String actionAssignDialogIcon               = "action_assign_l.gif";
  /**
   * Break has no DialogIcon. Its selected-state fields are spelled ToolbarSelectedIcon and
   * ToolbarSelectedIconBig, not ToolbarSelectIcon, although the files still end in _select_m and
   * _select. A search for ToolbarSelectIcon therefore misses these two fields.
   */
  public static final String actionBreakIcon                      = "action_break_s.gif";
  public static final String actionBreakToolbarIcon               = "action_break_m.gif";
  public static final String actionBreakToolbarSelectedIcon       = "action_break_select_m.gif";
  public static final String actionBreakToolbarIconBig            = "action_break.gif";
  public static final String actionBreakToolbarSelectedIconBig    = "action_break_select.gif";
  public static final String actionBreakToolbarClickIconBig       = "action_break_click.gif";
  /**
   * The database action follows the full seven-image scheme with the stem action_db. FTP, HTTP,
   * IfElse, the five LDAP actions, Loop, Mail, Sleep, SQL and the six WebDAV actions below each do
   * the same.
   */
  public static final String actionDBIcon                         = "action_db_s.gif";
  public static final String actionDBToolbarIcon                  = "action_db_m.gif";
  public static final String actionDBToolbarSelectIcon            = "action_db_select_m.gif";
  public static final String actionDBToolbarIconBig               = "action_db.gif";
  public static final String actionDBToolbarSelectIconBig         = "action_db_select.gif";
  public static final String actionDBToolbarClickIconBig          = "action_db_click.gif";
  public static final String actionDBDialogIcon                   = "action_db_l.gif";
  public static final String actionFTPIcon                        = "action_ftp_s.gif";
  public static final String actionFTPToolbarIcon                 = "action_ftp_m.gif";
  public static final String actionFTPToolbarSelectIcon           = "action_ftp_select_m.gif";
  public static final String actionFTPToolbarIconBig              = "action_ftp.gif";
  public static final String actionFTPToolbarSelectIconBig        = "action_ftp_select.gif";
  public static final String actionFTPToolbarClickIconBig         = "action_ftp_click.gif";
  public static final String actionFTPDialogIcon                  = "action_ftp_l.gif";
  public static final String actionHTTPIcon                       = "action_http_s.gif";
  public static final String actionHTTPToolbarIcon                = "action_http_m.gif";
  public static final String actionHTTPToolbarSelectIcon          = "action_http_select_m.gif";
  public static final String actionHTTPToolbarIconBig             = "action_http.gif";
  public static final String actionHTTPToolbarSelectIconBig       = "action_http_select.gif";
  public static final String actionHTTPToolbarClickIconBig        = "action_http_click.gif";
  public static final String actionHTTPDialogIcon                 = "action_http_l.gif";
  /**
   * The IfElse stem is action_ifelse, all lower case with no separator, so the capital letters in
   * the field name do not become underscores in the file name.
   */
  public static final String actionIfElseIcon                     = "action_ifelse_s.gif";
  public static final String actionIfElseToolbarIcon              = "action_ifelse_m.gif";
  public static final String actionIfElseToolbarSelectIcon        = "action_ifelse_select_m.gif";
  public static final String actionIfElseToolbarIconBig           = "action_ifelse.gif";
  public static final String actionIfElseToolbarSelectIconBig     = "action_ifelse_select.gif";
  public static final String actionIfElseToolbarClickIconBig      = "action_ifelse_click.gif";
  public static final String actionIfElseDialogIcon               = "action_ifelse_l.gif";
  /**
   * Each LDAP action's stem is action_ldap_ followed by the operation: add, delete, modify, move
   * or search. This gives five groups of seven fields with the same suffix pattern.
   */
  public static final String actionLDAPAddIcon                    = "action_ldap_add_s.gif";
  public static final String actionLDAPAddToolbarIcon             = "action_ldap_add_m.gif";
  public static final String actionLDAPAddToolbarSelectIcon       = "action_ldap_add_select_m.gif";
  public static final String actionLDAPAddToolbarIconBig          = "action_ldap_add.gif";
  public static final String actionLDAPAddToolbarSelectIconBig    = "action_ldap_add_select.gif";
  public static final String actionLDAPAddToolbarClickIconBig     = "action_ldap_add_click.gif";
  public static final String actionLDAPAddDialogIcon              = "action_ldap_add_l.gif";
  public static final String actionLDAPDeleteIcon                 = "action_ldap_delete_s.gif";
  public static final String actionLDAPDeleteToolbarIcon          = "action_ldap_delete_m.gif";
  public static final String actionLDAPDeleteToolbarSelectIcon    = "action_ldap_delete_select_m.gif";
  public static final String actionLDAPDeleteToolbarIconBig       = "action_ldap_delete.gif";
  public static final String actionLDAPDeleteToolbarSelectIconBig = "action_ldap_delete_select.gif";
  public static final String actionLDAPDeleteToolbarClickIconBig  = "action_ldap_delete_click.gif";
  public static final String actionLDAPDeleteDialogIcon           = "action_ldap_delete_l.gif";
  public static final String actionLDAPModifyIcon                 = "action_ldap_modify_s.gif";
  public static final String actionLDAPModifyToolbarIcon          = "action_ldap_modify_m.gif";
  public static final String actionLDAPModifyToolbarSelectIcon    = "action_ldap_modify_select_m.gif";
  public static final String actionLDAPModifyToolbarIconBig       = "action_ldap_modify.gif";
  public static final String actionLDAPModifyToolbarSelectIconBig = "action_ldap_modify_select.gif";
  public static final String actionLDAPModifyToolbarClickIconBig  = "action_ldap_modify_click.gif";
  public static final String actionLDAPModifyDialogIcon           = "action_ldap_modify_l.gif";
  public static final String actionLDAPMoveIcon                   = "action_ldap_move_s.gif";
  public static final String actionLDAPMoveToolbarIcon            = "action_ldap_move_m.gif";
  public static final String actionLDAPMoveToolbarSelectIcon      = "action_ldap_move_select_m.gif";
  public static final String actionLDAPMoveToolbarIconBig         = "action_ldap_move.gif";
  public static final String actionLDAPMoveToolbarSelectIconBig   = "action_ldap_move_select.gif";
  public static final String actionLDAPMoveToolbarClickIconBig    = "action_ldap_move_click.gif";
  public static final String actionLDAPMoveDialogIcon             = "action_ldap_move_l.gif";
  public static final String actionLDAPSearchIcon                 = "action_ldap_search_s.gif";
  public static final String actionLDAPSearchToolbarIcon          = "action_ldap_search_m.gif";
  public static final String actionLDAPSearchToolbarSelectIcon    = "action_ldap_search_select_m.gif";
  public static final String actionLDAPSearchToolbarIconBig       = "action_ldap_search.gif";
  public static final String actionLDAPSearchToolbarSelectIconBig = "action_ldap_search_select.gif";
  public static final String actionLDAPSearchToolbarClickIconBig  = "action_ldap_search_click.gif";
  public static final String actionLDAPSearchDialogIcon           = "action_ldap_search_l.gif";
  public static final String actionLoopIcon                       = "action_loop_s.gif";
  public static final String actionLoopToolbarIcon                = "action_loop_m.gif";
  public static final String actionLoopToolbarSelectIcon          = "action_loop_select_m.gif";
  public static final String actionLoopToolbarIconBig             = "action_loop.gif";
  public static final String actionLoopToolbarSelectIconBig       = "action_loop_select.gif";
  public static final String actionLoopToolbarClickIconBig        = "action_loop_click.gif";
  public static final String actionLoopDialogIcon                 = "action_loop_l.gif";
  public static final String actionMailIcon                       = "action_mail_s.gif";
  public static final String actionMailToolbarIcon                = "action_mail_m.gif";
  public static final String actionMailToolbarSelectIcon          = "action_mail_select_m.gif";
  public static final String actionMailToolbarIconBig             = "action_mail.gif";
  public static final String actionMailToolbarSelectIconBig       = "action_mail_select.gif";
  public static final String actionMailToolbarClickIconBig        = "action_mail_click.gif";
  public static final String actionMailDialogIcon                 = "action_mail_l.gif";
  /**
   * Next, like Break above and Stop below, has no DialogIcon, so none of these three actions has
   * an _l image among these constants.
   */
  public static final String actionNextIcon                       = "action_next_s.gif";
  public static final String actionNextToolbarIcon                = "action_next_m.gif";
  public static final String actionNextToolbarSelectIcon          = "action_next_select_m.gif";
  public static final String actionNextToolbarIconBig             = "action_next.gif";
  public static final String actionNextToolbarSelectIconBig       = "action_next_select.gif";
  public static final String actionNextToolbarClickIconBig        = "action_next_click.gif";
  /**
   * actionSleepIcon, whose value is action_sleep_s.gif, is also the value of scheduleIcon further
   * down, which is defined directly from this field.
   */
  public static final String actionSleepIcon                      = "action_sleep_s.gif";
  public static final String actionSleepToolbarIcon               = "action_sleep_m.gif";
  public static final String actionSleepToolbarSelectIcon         = "action_sleep_select_m.gif";
  public static final String actionSleepToolbarIconBig            = "action_sleep.gif";
  public static final String actionSleepToolbarSelectIconBig      = "action_sleep_select.gif";
  public static final String actionSleepToolbarClickIconBig       = "action_sleep_click.gif";
  public static final String actionSleepDialogIcon                = "action_sleep_l.gif";
  public static final String actionSQLIcon                        = "action_sql_s.gif";
  public static final String actionSQLToolbarIcon                 = "action_sql_m.gif";
  public static final String actionSQLToolbarSelectIcon           = "action_sql_select_m.gif";
  public static final String actionSQLToolbarIconBig              = "action_sql.gif";
  public static final String actionSQLToolbarSelectIconBig        = "action_sql_select.gif";
  public static final String actionSQLToolbarClickIconBig         = "action_sql_click.gif";
  public static final String actionSQLDialogIcon                  = "action_sql_l.gif";
  /**
   * Stop ends the single-word actions and, like Next, stops at ToolbarClickIconBig with no dialog
   * image.
   */
  public static final String actionStopIcon                       = "action_stop_s.gif";
  public static final String actionStopToolbarIcon                = "action_stop_m.gif";
  public static final String actionStopToolbarSelectIcon          = "action_stop_select_m.gif";
  public static final String actionStopToolbarIconBig             = "action_stop.gif";
  public static final String actionStopToolbarSelectIconBig       = "action_stop_select.gif";
  public static final String actionStopToolbarClickIconBig        = "action_stop_click.gif";
  /**
   * The WebDAV action stems are action_webdav_ followed by an operation. Multi-word operations are
   * joined with underscores, create_folder and put_file, while the field names run the words
   * together as CreateFolder and PutFile.
   */
  public static final String actionWebDAVCreateFolderIcon               = "action_webdav_create_folder_s.gif";
  public static final String actionWebDAVCreateFolderToolbarIcon        = "action_webdav_create_folder_m.gif";
  public static final String actionWebDAVCreateFolderToolbarSelectIcon  = "action_webdav_create_folder_select_m.gif";
  public static final String actionWebDAVCreateFolderToolbarIconBig     = "action_webdav_create_folder.gif";
  public static final String actionWebDAVCreateFolderToolbarSelectIconBig = "action_webdav_create_folder_select.gif";
  public static final String actionWebDAVCreateFolderToolbarClickIconBig= "action_webdav_create_folder_click.gif";
  public static final String actionWebDAVCreateFolderDialogIcon         = "action_webdav_create_folder_l.gif";
  public static final String actionWebDAVDeleteIcon                     = "action_webdav_delete_s.gif";
  public static final String actionWebDAVDeleteToolbarIcon              = "action_webdav_delete_m.gif";
  public static final String actionWebDAVDeleteToolbarSelectIcon        = "action_webdav_delete_select_m.gif";
  public static final String actionWebDAVDeleteToolbarIconBig           = "action_webdav_delete.gif";
  public static final String actionWebDAVDeleteToolbarSelectIconBig     = "action_webdav_delete_select.gif";
  public static final String actionWebDAVDeleteToolbarClickIconBig      = "action_webdav_delete_click.gif";
  public static final String actionWebDAVDeleteDialogIcon               = "action_webdav_delete_l.gif";
  public static final String actionWebDAVGetIcon                        = "action_webdav_get_s.gif";
  public static final String actionWebDAVGetToolbarIcon                 = "action_webdav_get_m.gif";
  public static final String actionWebDAVGetToolbarSelectIcon           = "action_webdav_get_select_m.gif";
  public static final String actionWebDAVGetToolbarIconBig              = "action_webdav_get.gif";
  public static final String actionWebDAVGetToolbarSelectIconBig        = "action_webdav_get_select.gif";
  public static final String actionWebDAVGetToolbarClickIconBig         = "action_webdav_get_click.gif";
  public static final String actionWebDAVGetDialogIcon                  = "action_webdav_get_l.gif";
  public static final String actionWebDAVModifyIcon                     = "action_webdav_modify_s.gif";
  public static final String actionWebDAVModifyToolbarIcon              = "action_webdav_modify_m.gif";
  public static final String actionWebDAVModifyToolbarSelectIcon        = "action_webdav_modify_select_m.gif";
  public static final String actionWebDAVModifyToolbarIconBig           = "action_webdav_modify.gif";
  public static final String actionWebDAVModifyToolbarSelectIconBig     = "action_webdav_modify_select.gif";
  public static final String actionWebDAVModifyToolbarClickIconBig      = "action_webdav_modify_click.gif";
  public static final String actionWebDAVModifyDialogIcon               = "action_webdav_modify_l.gif";
  public static final String actionWebDAVPutFileIcon                    = "action_webdav_put_file_s.gif";
  public static final String actionWebDAVPutFileToolbarIcon             = "action_webdav_put_file_m.gif";
  public static final String actionWebDAVPutFileToolbarSelectIcon       = "action_webdav_put_file_select_m.gif";
  public static final String actionWebDAVPutFileToolbarIconBig          = "action_webdav_put_file.gif";
  public static final String actionWebDAVPutFileToolbarSelectIconBig    = "action_webdav_put_file_select.gif";
  public static final String actionWebDAVPutFileToolbarClickIconBig     = "action_webdav_put_file_click.gif";
  public static final String actionWebDAVPutFileDialogIcon              = "action_webdav_put_file_l.gif";
  public static final String actionWebDAVSearchIcon                     = "action_webdav_search_s.gif";
  public static final String actionWebDAVSearchToolbarIcon              = "action_webdav_search_m.gif";
  public static final String actionWebDAVSearchToolbarSelectIcon        = "action_webdav_search_select_m.gif";
  public static final String actionWebDAVSearchToolbarIconBig           = "action_webdav_search.gif";
  public static final String actionWebDAVSearchToolbarSelectIconBig     = "action_webdav_search_select.gif";
  public static final String actionWebDAVSearchToolbarClickIconBig      = "action_webdav_search_click.gif";
  public static final String actionWebDAVSearchDialogIcon               = "action_webdav_search_l.gif";
  public static final String commentIcon  			  = "comment.gif";
  /**
   * commentIconBlueBackground differs from commentIcon only by the _blue suffix in its file name.
   */
  public static final String commentIconBlueBackground  			  = "comment_blue.gif";
  public static final String newIcon  				      = "new.gif";
  /**
   * nextErrorIcon uses the mixed-case name nextError.gif, unlike the lower-case,
   * underscore-separated names around it. The capital letter has to be kept exactly wherever this
   * name is matched against a file.
   */
  public static final String nextErrorIcon  			  = "nextError.gif";
  public static final String tableAdvancedSettingsIcon    = "table_advanced_settings.gif";
  /**
   * tableMonitoredFieldsIcon maps to table_monitor_fields.gif, with monitor rather than monitored,
   * so the file name is not the field name converted word by word.
   */
  public static final String tableMonitoredFieldsIcon    = "table_monitor_fields.gif";
  public static final String tableImportIcon    = "table_import.gif";
  /**
   * scheduleIcon refers to actionSleepIcon instead of repeating a literal. It is still a
   * compile-time constant, because its initializer names another constant. Its value is
   * action_sleep_s.gif, and changing actionSleepIcon changes it too.
   */
  public static final String scheduleIcon = actionSleepIcon;
  public static final String filterIcon = "console_filter.gif";
  public static final String ldapAttrIcon = "attribute.gif";
  /**
   * blankIcon maps to blankIcon.gif, the only file name here that repeats its own field name,
   * capital letter included.
   */
  public static final String blankIcon = "blankIcon.gif";
  public static final String checkIcon = "check.gif";
  /**
   * dependencyIcon and dependentIcon map to the plural files dependencies_link.gif and
   * dependents_link.gif. The two names differ in only a few letters, so they are easy to swap.
   */
  public static final String dependencyIcon = "dependencies_link.gif";
  public static final String dependentIcon = "dependents_link.gif";
  /**
   * blocksIcon maps to block_group.gif, not blocks.gif, while the singular blockIcon is block.gif.
   */
  public static final String blocksIcon = "block_group.gif";
  public static final String blockIcon = "block.gif";

  /**
   * The three permission fields have no Icon suffix in their names, unlike most fields here, yet
   * they name image files like the others.
   */
  public static final String permissionImply = "permission_imply.gif";
  public static final String permissionDeny = "permission_deny.gif";
  public static final String permissionAllow = "permission_allow.gif";

  /**
   * The four toolbar-frame images come as a plain pair and an Adv pair, each with a drag image and
   * a close image. Adv appears in the file names as _adv_.
   */
  public static final String actionToolbarDragIcon = "action_toolbar_drag.gif";
  public static final String actionToolbarCloseIcon = "action_toolbar_close.gif";
  public static final String actionToolbarAdvDragIcon = "action_toolbar_adv_drag.gif";
  public static final String actionToolbarAdvCloseIcon = "action_toolbar_adv_close.gif";

  /**
   * importWizard and replWizard drop the Icon suffix from the field name, as do the wizard, header
   * and dashboard fields below, although all of them name image files.
   */
  public static final String importWizard = "import_wizard.gif";
  public static final String replWizard = "repl_wizard.gif";

  public static final String wizardHeader = "wizard_header.gif";
  /**
   * After the header, the wizard images give one file per choice: two rule kinds, then three
   * datasource kinds and three project kinds. Their names parallel the database, LDAP and WebDAV
   * datasource images and the blank, replication and event probe project types.
   */
  public static final String wizardRuleRealTime = "wizard_rule_realtime.gif";
  public static final String wizardRuleScheduled = "wizard_rule_scheduled.gif";
  public static final String wizardDSDatabase = "wizard_ds_database.gif";
  public static final String wizardDSLDAP = "wizard_ds_ldap.gif";
  public static final String wizardDSWebDAV = "wizard_ds_webdav.gif";
  public static final String wizardProjectBlank = "wizard_project_blank.gif";
  public static final String wizardProjectReplication = "wizard_project_replication.gif";
  public static final String wizardProjectEventProbe = "wizard_project_eventprobe.gif";

  /**
   * Five more header images end in _header.gif. Together with wizardHeader above and
   * dashboardHeader below, seven header files are named in this class.
   */
  public static final String reportHeader = "report_header.gif";
  public static final String functionHeader = "function_header.gif";
  public static final String loginHeader = "login_header.gif";
  public static final String templateHeader = "template_header.gif";
  public static final String remapHeader = "remap_header.gif";

  /**
   * projectReplicationIcon is the only project image tied to one project kind. The plain, new and
   * large project images share the project stem.
   */
  public static final String projectIcon = "project.gif";
  public static final String projectNewIcon = "project_new.gif";
  public static final String projectNewLargeIcon = "project_l.gif";
  public static final String projectReplicationIcon = "project_replication.gif";

  /**
   * The event probe images use the event_probe prefix for the group, the probe itself, and the
   * new, record and stop images.
   */
  public static final String probeGroupIcon = "event_probe_group.gif";
  public static final String probeIcon = "event_probe.gif";
  public static final String probeNewIcon = "event_probe_new.gif";
  /**
   * probeRecordingIcon repeats log.gif, the same literal as logIcon, so the two share an image but
   * are not linked. The record and stop images have event_probe_ files of their own.
   */
  public static final String probeRecordingIcon = "log.gif";
  public static final String probeRecordIcon = "event_probe_record.gif";
  public static final String probeStopIcon = "event_probe_stop.gif";

  /**
   * toolTipTableStart opens html, body, a one-row table 300 wide with cell padding 2, a first cell
   * holding only a non-breaking space, and a second left-aligned cell at 100% width. It leaves
   * that second cell open, so any text appended after it lands inside that cell. For example,
   * toolTipTableStart, then the word Saved, then toolTipTableEnd forms one complete document with
   * Saved in the second cell.
   */
  public static final String toolTipTableStart = "<html><body><table border=0 cellspacing=0 cellpadding=2 width=300 align=left><tr><td>&nbsp;</td><td align=left width=\"100%\">";
  /**
   * toolTipTableEnd closes, in reverse order, the td, tr, table, body and html elements left open
   * by toolTipTableStart. The two form balanced HTML only when used together as a pair around the
   * text.
   */
  public static final String toolTipTableEnd   = "</td></tr></table></body></html>";

  /**
   * The three diagram images name datasource kinds (webdav, database and ldap) in lower case. The
   * generic diagramIcon further up is a separate file, diagram.gif.
   */
  public static final String diagramWebdav = "diagram_webdav.gif";
  public static final String diagramDatabase = "diagram_database.gif";
  public static final String diagramLdap = "diagram_ldap.gif";
  /**
   * editArrangeIcon is the one edit field whose file starts with diagram_ rather than edit_, so
   * not every edit image is found by the edit_ prefix.
   */
  public static final String editArrangeIcon = "diagram_arrange.gif";
  public static final String editPrintIcon = "edit_print.gif";

  /**
   * The zoom pair follows the edit_ naming, but runs zoom and the direction together as zoomin and
   * zoomout, with no underscore between them.
   */
  public static final String editZoomInIcon = "edit_zoomin.gif";
  public static final String editZoomOutIcon = "edit_zoomout.gif";

  /**
   * The dashboard images share the dashboard_ prefix. Five of them are dashboard_new_ followed by
   * an item: db, project, rule, report and function. The rest are the header, import and circle
   * images.
   */
  public static final String dashboardHeader = "dashboard_header.gif";
  public static final String dashboardNewDB = "dashboard_new_db.gif";
  public static final String dashboardNewProject = "dashboard_new_project.gif";
  public static final String dashboardNewRule = "dashboard_new_rule.gif";
  public static final String dashboardNewReport = "dashboard_new_report.gif";
  public static final String dashboardNewFunction = "dashboard_new_function.gif";
  public static final String dashboardImport = "dashboard_import.gif";
  public static final String dashboardCircle = "dashboard_circle.gif";

  /**
   * The field names say bind and unbind, but the files say move and remove: bindAllIcon is
   * move_all.gif, and unbindIcon below is remove_single.gif. The four groups (bind all, bind one,
   * unbind one and unbind all) each have plain, click, select and disable images, sixteen
   * constants in total.
   */
  public static final String bindAllIcon = "move_all.gif";
  public static final String bindAllClickIcon = "move_all_click.gif";
  public static final String bindAllSelectIcon = "move_all_select.gif";
  public static final String bindAllDisableIcon = "move_all_disable.gif";
  public static final String bindIcon = "move_single.gif";
  public static final String bindClickIcon = "move_single_click.gif";
  public static final String bindSelectIcon = "move_single_select.gif";
  public static final String bindDisableIcon = "move_single_disable.gif";

  /**
   * The unbind group lists its single-item images before its all-items images, the reverse of the
   * bind group above. The order of declaration has no effect on any value.
   */
  public static final String unbindIcon = "remove_single.gif";
  public static final String unbindClickIcon = "remove_single_click.gif";
  public static final String unbindSelectIcon = "remove_single_select.gif";
  public static final String unbindDisableIcon = "remove_single_disable.gif";
  public static final String unbindAllIcon = "remove_all.gif";
  public static final String unbindAllClickIcon = "remove_all_click.gif";
  public static final String unbindAllSelectIcon = "remove_all_select.gif";
  public static final String unbindAllDisableIcon = "remove_all_disable.gif";

  /**
   * The five arrow status images cover ok, warn, incomplete, error and none. The first four reuse
   * the state words of the matching status images, with an arrow_ prefix instead of status_.
   */
  public static final String bindArrowOkIcon   = "arrow_ok.gif";
  public static final String bindArrowWarnIcon   = "arrow_warn.gif";
  public static final String bindArrowIncompleteIcon   = "arrow_incomplete.gif";
  public static final String bindArrowErrorIcon = "arrow_error.gif";
  public static final String bindArrowNoneIcon = "arrow_none.gif";

  /**
   * The two remap images share the rule_datasource_ prefix and differ only in remap versus
   * automap. remapHeader above is a separate header file.
   */
  public static final String ruleDatasourceRemapIcon = "rule_datasource_remap.gif";
  public static final String ruleDatasourceAutomapIcon = "rule_datasource_automap.gif";
}
