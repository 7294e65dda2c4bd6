/*
 * Records, as plain string tables, which activity and fragment classes have view-injection fields,
 * which classes have injection points at all, and which types may be bound. Each fill method
 * receives a collection from its caller and only adds to it, keeping no state of its own, so the
 * methods can be called in any order. The field-name table is nested: the outer key is the
 * annotation's fully qualified name, the inner key is a class name, and the value is that class's
 * set of field names. The bindable set is the one place where the result depends on outside state,
 * through two flags read at call time.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Overrides five fill methods of the injection library's annotation database; each one writes
 * string literals into the collection passed to it, and the class declares no fields.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

  /**
   * Has nothing to set up, because every method works only on the collection it is given.
   */
  public AnnotationDatabaseImpl() {

  }

  /**
   * Adds one entry per class under the InjectView key, mapping the class's fully qualified name to
   * the set of its field names. The argument must not be null. An inner map already stored under
   * that key is kept and extended, so entries for classes not named here survive, while an entry
   * for a class named here is replaced. Example: starting from an empty outer map, the call leaves
   * one key whose inner map holds 28 classes, and the FragmentAddQuick entry is a set of four
   * names.
   */
  @Override
  public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
    // This is the same object that is stored in the outer map, so later puts into it reach the
    // caller without being stored again.
    Map<String, Set<String>> classWithInjectionNameToFieldSet;
    // Points to a fresh set before each class; the previous set stays referenced from the inner
    // map.
    Set<String> fieldSet;

    // The lookup uses the annotation's fully qualified name as a string, and an earlier caller may
    // already have placed classes under this key.
    classWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get("roboguice.inject.InjectView");
    // A null result means there is no entry yet. The new inner map is stored before any class is
    // added, so the caller's map sees every later put.
    if (classWithInjectionNameToFieldSet == null) {
      classWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
      // This must be the same literal as in the lookup above. If the two differed, the lookup
      // would always miss and each call would replace the map stored under this key.
      mapAnnotationToMapClassWithInjectionNameToFieldSet.put("roboguice.inject.InjectView",
          classWithInjectionNameToFieldSet);
    }

    // A new set is made for each class instead of calling clear(). Clearing would empty the set
    // already stored for the previous class, because the map holds the set object itself.
    fieldSet = new HashSet<String>();
    // Strings are compared exactly, case included. The same name, such as buttonSave, can appear
    // under several classes because each class has its own set.
    fieldSet.add("buttonSave");
    fieldSet.add("amountTxt");
    fieldSet.add("spinnerTemplates");
    fieldSet.add("startDate");
    // put replaces any existing set for this class name; it does not merge with it.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddQuick", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("layoutAddQuick");
    fieldSet.add("textTotalAmount");
    fieldSet.add("currencyUSD");
    fieldSet.add("textIncome");
    fieldSet.add("titleIncome");
    fieldSet.add("accountName");
    fieldSet.add("swipeContainer");
    fieldSet.add("currencyEUR");
    fieldSet.add("textOutgo");
    fieldSet.add("layoutTransfer2");
    fieldSet.add("textInfo");
    fieldSet.add("titleOutgo");
    fieldSet.add("buttonAddIncome");
    fieldSet.add("currencyTRY");
    fieldSet.add("buttonAddOutgo");
    fieldSet.add("layoutBottom");
    fieldSet.add("listItem");
    fieldSet.add("dateTxt");
    fieldSet.add("buttonTransfer");
    fieldSet.add("lastActionView");
    fieldSet.add("loading");
    fieldSet.add("buttonTransferText2");
    fieldSet.add("buttonTransferText");
    fieldSet.add("titlePage");
    fieldSet.add("buttonTransfer2");
    // This class has 25 names. Adding a name a second time to a HashSet leaves the set unchanged,
    // so its size equals the number of distinct names listed.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAccountDetail", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("pager");
    fieldSet.add("tabs");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.ToolsActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("help");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.HelpActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonStart");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.WhatsNewActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("textPassword");
    fieldSet.add("buttonLogin");
    fieldSet.add("loadingBar");
    fieldSet.add("textNotMember");
    fieldSet.add("textEmail");
    fieldSet.add("textForgetPassword");
    fieldSet.add("buttonRegister");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.LoginActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("radioIncome");
    fieldSet.add("buttonSave");
    fieldSet.add("textTitle");
    fieldSet.add("symbolsView");
    fieldSet.add("radioOutgo");
    fieldSet.add("symbol0");
    fieldSet.add("radioType");
    fieldSet.add("colorsView");
    fieldSet.add("radioBoth");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddCategory", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("swipeContainer");
    fieldSet.add("list");
    fieldSet.add("loading");
    // FragmentCategory, FragmentAccount and FragmentGTemplate list the same four names, but each
    // holds its own set, so a later change to one set does not affect the others.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentCategory", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("textEmail");
    fieldSet.add("buttonRemember");
    fieldSet.add("buttonBack");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.RememberPasswordActivity", fieldSet);

    // There are fourteen names: the ten digit buttons btn0 to btn9, plus error, title, forget and
    // btnDelete. The order of the adds does not matter, since a HashSet keeps no order.
    fieldSet = new HashSet<String>();
    fieldSet.add("error");
    fieldSet.add("title");
    fieldSet.add("btn8");
    fieldSet.add("forget");
    fieldSet.add("btn9");
    fieldSet.add("btn6");
    fieldSet.add("btnDelete");
    fieldSet.add("btn7");
    fieldSet.add("btn4");
    fieldSet.add("btn5");
    fieldSet.add("btn2");
    fieldSet.add("btn3");
    fieldSet.add("btn0");
    fieldSet.add("btn1");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.PassLockActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("textPassword");
    fieldSet.add("buttonLogin");
    fieldSet.add("loadingBar");
    fieldSet.add("textPassword2");
    fieldSet.add("textNotMember");
    fieldSet.add("textEmail");
    fieldSet.add("buttonRegister");
    // RegisterActivity shares six names with LoginActivity and adds textPassword2. LoginActivity
    // instead has textForgetPassword, and each class keeps a separate set.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.RegisterActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("scroll");
    fieldSet.add("loading");
    fieldSet.add("layoutCategories");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddSecondStep", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("spinnerAccount");
    fieldSet.add("textAmount");
    fieldSet.add("textTitle");
    fieldSet.add("spinnerCategory");
    fieldSet.add("radioType");
    fieldSet.add("currencies");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddGTemplate", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("notifSettingsBtn");
    fieldSet.add("list");
    fieldSet.add("settingsBtn");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentProfile", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("barChart");
    fieldSet.add("dailyButton");
    fieldSet.add("weeklyButton");
    fieldSet.add("buttonNext");
    fieldSet.add("backgroundLayout");
    fieldSet.add("monthlyButton");
    fieldSet.add("buttonBack");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.SummaryFullActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("indicator");
    fieldSet.add("textTotalAmount");
    fieldSet.add("currencyUSD");
    fieldSet.add("swipeContainer");
    fieldSet.add("currencyEUR");
    fieldSet.add("paidTitle");
    fieldSet.add("buttonAddQuick");
    fieldSet.add("textInfo");
    fieldSet.add("pager");
    fieldSet.add("pickerAccount");
    fieldSet.add("buttonAddIncome");
    fieldSet.add("currencyTRY");
    fieldSet.add("buttonAddOutgo");
    fieldSet.add("pieChart");
    fieldSet.add("listItem");
    fieldSet.add("spinnerAccount");
    fieldSet.add("dateTxt");
    fieldSet.add("loading");
    fieldSet.add("pickerCategory");
    fieldSet.add("titlePage");
    fieldSet.add("spinnerCategory");
    fieldSet.add("reportBtn");
    fieldSet.add("header");
    fieldSet.add("pickerLayout");
    fieldSet.add("paidAmount");
    fieldSet.add("unPaidAmount");
    fieldSet.add("unPaidTitle");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentDetail", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("types");
    fieldSet.add("textAmount");
    fieldSet.add("textTitle");
    fieldSet.add("titleMoney");
    fieldSet.add("isExcluded");
    fieldSet.add("titleWeek");
    fieldSet.add("cycleView");
    fieldSet.add("sorts");
    fieldSet.add("spinnerCCWeek");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddAccount", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("amountYesterdayPrev");
    fieldSet.add("swipeContainer");
    fieldSet.add("percThisMonth");
    fieldSet.add("percYesterday");
    fieldSet.add("dateThisMonth");
    fieldSet.add("barChart");
    fieldSet.add("buttonIncome");
    fieldSet.add("layoutInfo3");
    fieldSet.add("layoutInfo2");
    fieldSet.add("amountThisMonth");
    fieldSet.add("titleAll");
    fieldSet.add("layoutInfo");
    fieldSet.add("spinnerAccount");
    fieldSet.add("buttonOutgo");
    fieldSet.add("pickerImageCategory");
    fieldSet.add("amountAll");
    fieldSet.add("titleToday");
    fieldSet.add("dateYesterday");
    fieldSet.add("amountYesterday");
    fieldSet.add("amountThisMonthPrev");
    fieldSet.add("titleThisMonth");
    fieldSet.add("spinnerCategory");
    fieldSet.add("pickerLayout");
    fieldSet.add("amountToday");
    fieldSet.add("dateToday");
    fieldSet.add("pickerImageAccount");
    fieldSet.add("titleYesterday");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentSummary", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("spinnerAccount");
    fieldSet.add("titleCurrentAmount");
    fieldSet.add("textAmount");
    fieldSet.add("dateLayout");
    fieldSet.add("buttonTransfer");
    fieldSet.add("titleTransfer");
    fieldSet.add("textExchange");
    fieldSet.add("loading");
    fieldSet.add("txtCurrentAmount");
    fieldSet.add("startDate");
    fieldSet.add("titleTransfer2");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAccountCCTransfer", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("webview");
    fieldSet.add("helpButton");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentInfo", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("swipeContainer");
    fieldSet.add("list");
    fieldSet.add("loading");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAccount", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonSave");
    fieldSet.add("swipeContainer");
    fieldSet.add("list");
    fieldSet.add("loading");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentGTemplate", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("buttonNotes");
    fieldSet.add("paymentPlan");
    fieldSet.add("textTitle");
    fieldSet.add("textAmount");
    fieldSet.add("isPaidButton");
    fieldSet.add("swipeContainer");
    fieldSet.add("iconButton");
    fieldSet.add("icon");
    fieldSet.add("list");
    fieldSet.add("loading");
    fieldSet.add("isPaidText");
    fieldSet.add("textPaid");
    fieldSet.add("paymentAction");
    fieldSet.add("header");
    fieldSet.add("listNotes");
    fieldSet.add("textDate");
    fieldSet.add("buttonAddIncome");
    fieldSet.add("buttonAddOutgo");
    // Names such as swipeContainer, buttonAddIncome and buttonAddOutgo also appear under other
    // classes. This causes no clash, since lookups go through the class name first.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentPayment", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("cashAmountWarning");
    fieldSet.add("endDate");
    fieldSet.add("cashView");
    fieldSet.add("cashAmount");
    fieldSet.add("cycles");
    fieldSet.add("title");
    fieldSet.add("infoTxt");
    fieldSet.add("installmentStartDate");
    fieldSet.add("totalAmountWarning");
    fieldSet.add("installmentView");
    fieldSet.add("montlyAmount");
    fieldSet.add("titleWarning");
    fieldSet.add("paymentStatusRadioGroup");
    fieldSet.add("switchRepeat");
    fieldSet.add("textInstallmentCount");
    fieldSet.add("totalAmount");
    fieldSet.add("repeatHiddenView");
    fieldSet.add("isUnknown");
    fieldSet.add("installmentCount");
    fieldSet.add("regularInfoTxt");
    fieldSet.add("isAutoapprove");
    fieldSet.add("installmentCountWarning");
    fieldSet.add("accounts");
    fieldSet.add("startDate");
    fieldSet.add("currencies");
    fieldSet.add("chooseCategory");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAddIncomeOutgo", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("currentDebtsTitle");
    fieldSet.add("progbarLoading");
    fieldSet.add("swipeContainer");
    fieldSet.add("total2Value");
    fieldSet.add("buttonAddQuick");
    fieldSet.add("currentDebts");
    fieldSet.add("textInfo");
    fieldSet.add("currentCreditsTitle");
    fieldSet.add("total2Title");
    fieldSet.add("summaryupdown");
    fieldSet.add("buttonAddIncome");
    fieldSet.add("total3Value");
    fieldSet.add("buttonAddOutgo");
    fieldSet.add("netTitle");
    fieldSet.add("layoutCreditDebtTitle");
    fieldSet.add("header2");
    fieldSet.add("calendarBtn");
    fieldSet.add("currentOutgos");
    fieldSet.add("currentCredits");
    fieldSet.add("total3Title");
    fieldSet.add("total1Value");
    fieldSet.add("currentNet");
    fieldSet.add("currentIncomes");
    fieldSet.add("total1Title");
    fieldSet.add("layoutCreditDebtAmount");
    fieldSet.add("categoryListView");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentHome", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("spinnerAccount");
    fieldSet.add("textAmount");
    fieldSet.add("dateLayout");
    fieldSet.add("textPayAmount");
    fieldSet.add("buttonTransfer");
    fieldSet.add("spinnerCycles");
    fieldSet.add("switchButton");
    fieldSet.add("titleTransfer");
    fieldSet.add("layoutRepeat");
    fieldSet.add("loading");
    fieldSet.add("titleTransfer2");
    fieldSet.add("startDate");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentAccountTransfer", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("skipButton");
    fieldSet.add("retryButton");
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.activity.SlidingActivity", fieldSet);

    fieldSet = new HashSet<String>();
    fieldSet.add("swipeContainer");
    fieldSet.add("buttonMore");
    fieldSet.add("loading");
    fieldSet.add("list");
    // This is the last put; after it the inner map holds 28 classes, unless the caller had already
    // stored others under the key.
    classWithInjectionNameToFieldSet.put("com.renvovia.giderimvar.fragment.FragmentNotif", fieldSet);

  }

  
  /**
   * Adds nothing, so the caller's method map stays exactly as it was passed in, with no methods
   * recorded under any annotation.
   */
  @Override
  public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
  }

  
  /**
   * Also adds nothing, so no constructor is recorded for any annotation.
   */
  @Override
  public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
  }

  
  /**
   * Lists 32 classes by fully qualified name. These are all 28 classes from the InjectView map
   * plus AddActivity, AddOutgoActivity, AddIncomeActivity and SplashActivity, which have no
   * field-name entry. Adding a name the set already holds changes nothing, so repeated calls give
   * the same set.
   */
  @Override
  public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.AddActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddQuick");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAccountDetail");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.ToolsActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.HelpActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.WhatsNewActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.LoginActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddCategory");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentCategory");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.RememberPasswordActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.AddOutgoActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.PassLockActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.RegisterActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddSecondStep");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddGTemplate");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentProfile");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.SummaryFullActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentDetail");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddAccount");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.AddIncomeActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentSummary");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.SplashActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAccountCCTransfer");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentInfo");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAccount");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentGTemplate");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentPayment");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAddIncomeOutgo");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentHome");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentAccountTransfer");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.activity.SlidingActivity");
        classesContainingInjectionPointsSet.add("com.renvovia.giderimvar.fragment.FragmentNotif");
  }

  /**
   * Adds fully qualified type names to the caller's set: 27 always, plus up to two fragment
   * manager names depending on the flags. Starting from an empty set, the result has 27, 28 or 29
   * names. The list mixes platform widgets, support-library types and third-party views, and each
   * string must match the class name exactly.
   */
  @Override
  public void fillBindableClasses(HashSet<String> injectedClasses) {
    injectedClasses.add("android.widget.ImageButton");
    injectedClasses.add("android.widget.LinearLayout");
    injectedClasses.add("android.widget.ProgressBar");
    injectedClasses.add("android.widget.RadioButton");
    injectedClasses.add("android.widget.ImageView");
    injectedClasses.add("android.support.v4.view.ViewPager");
    injectedClasses.add("com.astuetz.PagerSlidingTabStrip");
    injectedClasses.add("android.widget.RadioGroup");
    injectedClasses.add("com.github.mikephil.charting.charts.BarChart");
    injectedClasses.add("android.widget.CheckBox");
    injectedClasses.add("android.widget.Button");
    // The base View type is listed alongside its subclasses. Entries are plain strings, so listing
    // a subclass does not cover its base type, and the reverse holds too.
    injectedClasses.add("android.view.View");
    injectedClasses.add("android.webkit.WebView");
    injectedClasses.add("android.widget.ToggleButton");
    injectedClasses.add("com.github.mikephil.charting.charts.PieChart");
    injectedClasses.add("android.support.v4.widget.SwipeRefreshLayout");
    injectedClasses.add("com.mikepenz.iconics.view.IconicsTextView");
    injectedClasses.add("com.viewpagerindicator.CirclePageIndicator");
    injectedClasses.add("android.support.v7.widget.CardView");
    injectedClasses.add("android.widget.Spinner");
    injectedClasses.add("android.widget.TextView");
    injectedClasses.add("android.widget.ScrollView");
    injectedClasses.add("com.mikepenz.iconics.view.IconicsImageView");
    injectedClasses.add("android.widget.RelativeLayout");
    injectedClasses.add("android.widget.ListView");
    injectedClasses.add("android.widget.ExpandableListView");
    injectedClasses.add("android.widget.EditText");
    // The native manager name is added only when FragmentUtil.hasNative is true at the moment of
    // the call; the flag is read on each call and not stored here.
    if(FragmentUtil.hasNative) {
      injectedClasses.add("android.app.FragmentManager");
    }
    // This check is independent of the one above, so both manager names, one of them, or neither
    // may be added.
    if(FragmentUtil.hasSupport) {
      injectedClasses.add("android.support.v4.app.FragmentManager");
    }
  }
}
