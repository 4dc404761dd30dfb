/*
 * Supplies user-facing texts in two languages, Turkmen and Russian, from one object, with no
 * Android resources or Context involved. A single Compose state value holds the selected language,
 * and the getters and functions pick a Turkmen or a Russian literal through isTurkmen. A
 * composable that reads one of these texts is therefore recomposed when setLanguage changes the
 * language. Plain values are computed again on every read rather than stored, and the functions
 * fill caller-supplied numbers, names or server codes into fixed sentence templates. Server codes
 * for invoices, payments, premium operations and homework are mapped to labels, and unknown codes
 * are passed through; weekdayShort turns 1 to 7 into Monday to Sunday and gives an empty string
 * for any other number.
 */
package com.velsara.app.core.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A Kotlin object, so there is one language setting for the whole process. Because nothing here
 * needs a Context, any code can read these texts, not only composables. A text read outside
 * composition and kept in a variable or a model keeps the language it had at that moment and does
 * not follow a later setLanguage call; only reads made during composition are tracked and
 * recomposed.
 */
object L {

    /**
     * Snapshot state created with mutableStateOf and delegated with by, so every getter that
     * reaches it through isTurkmen records a state read in the current composition. It starts as
     * "tk", so Turkmen is shown until setLanguage is called. The setter is public, and a direct
     * write skips the normalisation in setLanguage: any value other than exactly "tk", for example
     * "en" or "TK", makes isTurkmen false and selects the Russian texts.
     */
    var currentLanguage by mutableStateOf("tk")

    /**
     * Exact, case-sensitive comparison, so "tk" is the only value that selects Turkmen. Every
     * translated getter calls this instead of keeping its own copy of the language, which is why a
     * single write to currentLanguage switches all the texts at once.
     */
    val isTurkmen: Boolean
        get() = currentLanguage == "tk"

    /**
     * Normalises any input to one of the two supported codes before it reaches the state.
     * Examples: "ru" stays "ru"; "RU", "en", "kk" and "" all become "tk". Under the default
     * structural equality policy of mutableStateOf, writing the same code again does not notify
     * readers, so calling this repeatedly with one language causes no extra recomposition.
     */
    fun setLanguage(lang: String) {
        // Only Russian is matched explicitly; every other code falls back to Turkmen, the same
        // value currentLanguage starts with.
        currentLanguage = if (lang == "ru") "ru" else "tk"
    }

    /**
     * Both branches hold the same title, but the getter still reads the language state, so a
     * composable that reads it is still subscribed to language changes.
     */
    val appTitle: String
        get() = if (isTurkmen) "Dury zehin" else "Dury zehin"

    val ok: String
        get() = if (isTurkmen) "Bolýar" else "ОК"

    val cancel: String
        get() = if (isTurkmen) "Ýatyr" else "Отмена"

    val save: String
        get() = if (isTurkmen) "Ýatda sakla" else "Сохранить"

    val delete: String
        get() = if (isTurkmen) "Poz" else "Удалить"

    val edit: String
        get() = if (isTurkmen) "Üýtget" else "Редактировать"

    val create: String
        get() = if (isTurkmen) "Döret" else "Создать"

    val add: String
        get() = if (isTurkmen) "Goş" else "Добавить"

    val search: String
        get() = if (isTurkmen) "Gözle..." else "Поиск..."

    val refresh: String
        get() = if (isTurkmen) "Täzele" else "Обновить"

    val back: String
        get() = if (isTurkmen) "Yza" else "Назад"

    val actions: String
        get() = if (isTurkmen) "Amallar" else "Действия"

    val details: String
        get() = if (isTurkmen) "Jikme-jik" else "Подробнее"

    val loading: String
        get() = if (isTurkmen) "Ýüklenýär..." else "Загрузка..."

    /**
     * Has the same text as noDataKu in both languages. They are separate values, so editing one
     * leaves the other unchanged.
     */
    val empty: String
        get() = if (isTurkmen) "Maglumat ýok" else "Нет данных"

    val retry: String
        get() = if (isTurkmen) "Täzeden synanyş" else "Повторить"

    val success: String
        get() = if (isTurkmen) "Üstünlikli ýerine ýetirildi" else "Успешно выполнено"

    /**
     * In Turkmen this is the same text as loginTitle, while the Russian texts differ, so the two
     * values cannot be merged without changing the Russian screen.
     */
    val login: String
        get() = if (isTurkmen) "Ulgama girmek" else "Войти в систему"

    val logout: String
        get() = if (isTurkmen) "Ulgamdan çykmak" else "Выйти"

    /**
     * Names only email and user name; loginIdentifier and loginIdentifierHint list phone and the
     * st_ID and pr_ID forms as well. Each string is a separate literal, and nothing in this object
     * checks input against any of them.
     */
    val emailOrUsername: String
        get() = if (isTurkmen) "Email ýa-da ulanyjy ady" else "Email или имя пользователя"

    val password: String
        get() = if (isTurkmen) "Açar sözi" else "Пароль"

    val rememberMe: String
        get() = if (isTurkmen) "Meni ýatda sakla" else "Запомнить меня"

    val dashboard: String
        get() = if (isTurkmen) "Dolandyryş paneli" else "Панель управления"

    val birthdays: String
        get() = if (isTurkmen) "Doglan günleri" else "Дни рождения"

    val classes: String
        get() = if (isTurkmen) "Synplar" else "Группы"

    val attendances: String
        get() = if (isTurkmen) "Gatnaşyklar" else "Посещаемость"

    val exams: String
        get() = if (isTurkmen) "Synaglar" else "Экзамены"

    val students: String
        get() = if (isTurkmen) "Talyplar" else "Студенты"

    val qrScanner: String
        get() = if (isTurkmen) "QR Scanner" else "QR Сканер"

    val invoices: String
        get() = if (isTurkmen) "Tölegler (Fakturalar)" else "Счета (Оплаты)"

    val prices: String
        get() = if (isTurkmen) "Nyrhlar" else "Цены"

    val reports: String
        get() = if (isTurkmen) "Hasabatlar" else "Отчеты"

    val references: String
        get() = if (isTurkmen) "Gollanmalar" else "Справочники"

    /**
     * Same word in both branches, like dcoinTitle, navDcoin and parentTabDcoin. Each still reads
     * the language state, so keeping them as getters lets any one of them gain a translation later
     * without changing callers.
     */
    val dcoin: String
        get() = if (isTurkmen) "Dcoin" else "Dcoin"

    val smsCenter: String
        get() = if (isTurkmen) "SMS Merkezi" else "СМС Центр"

    val timetable: String
        get() = if (isTurkmen) "Sapak tertibi" else "Расписание"

    val cms: String
        get() = if (isTurkmen) "Saýt dolandyryş (CMS)" else "Управление сайтом (CMS)"

    val users: String
        get() = if (isTurkmen) "Ulanyjylar" else "Пользователи"

    val roles: String
        get() = if (isTurkmen) "Hukuklar" else "Роли"

    val more: String
        get() = if (isTurkmen) "Ýene" else "Еще"

    val settings: String
        get() = if (isTurkmen) "Sazlamalar" else "Настройки"

    // Menus & Sub-menus
    val menuMain: String
        get() = if (isTurkmen) "Esasy" else "Главная"

    val menuAcademic: String
        get() = if (isTurkmen) "Esasy (Okuw bölümi)" else "Учебный отдел"

    val stages: String
        get() = if (isTurkmen) "Tapgyrlar" else "Этапы"

    val shifts: String
        get() = if (isTurkmen) "Smenalar" else "Смены"

    val branches: String
        get() = if (isTurkmen) "Şahamçalar" else "Филиалы"

    val rooms: String
        get() = if (isTurkmen) "Otaglar" else "Кабинеты"

    val categories: String
        get() = if (isTurkmen) "Kategoriýalar" else "Категории"

    val subjects: String
        get() = if (isTurkmen) "Dersler" else "Предметы"

    val relatives: String
        get() = if (isTurkmen) "Hossarlar" else "Родственники"

    val allStudents: String
        get() = if (isTurkmen) "Ähli okuwçylar" else "Все ученики"

    val finance: String
        get() = if (isTurkmen) "Maliýe we Tölegler" else "Финансы и оплата"

    val dcoinManage: String
        get() = if (isTurkmen) "Dcoin Dolandyryş" else "Управление Dcoin"

    val cmsMenu: String
        get() = if (isTurkmen) "CMS & Saýt Mazmuny" else "CMS и контент сайта"

    val banners: String
        get() = if (isTurkmen) "Bannerler" else "Баннеры"

    val blog: String
        get() = if (isTurkmen) "Makalalar / Täzelikler" else "Статьи / Новости"

    val siteEvents: String
        get() = if (isTurkmen) "Çäreler" else "Мероприятия"

    val eventRegistrations: String
        get() = if (isTurkmen) "Çärelere Ýazylanlar" else "Заявки на мероприятия"

    val summerCamp: String
        get() = if (isTurkmen) "Tomusky dynç alyş" else "Летний лагерь"

    val feedback: String
        get() = if (isTurkmen) "Seslenmeler" else "Отзывы"

    val comments: String
        get() = if (isTurkmen) "Teswirler" else "Комментарии"

    val gallery: String
        get() = if (isTurkmen) "Surat Galereýasy" else "Фотогалерея"

    val videos: String
        get() = if (isTurkmen) "Wideo Sapaklar" else "Видеоуроки"

    val testResults: String
        get() = if (isTurkmen) "Synag Netijeleri" else "Результаты тестов"

    val localization: String
        get() = if (isTurkmen) "Terjimeler" else "Переводы"

    val generalReport: String
        get() = if (isTurkmen) "Umumy hasabat" else "Общий отчёт"

    val booksReport: String
        get() = if (isTurkmen) "Kitaplar hasabaty" else "Отчёт по книгам"

    val attendancesReport: String
        get() = if (isTurkmen) "Gatnaşyk hasabaty" else "Отчёт по посещаемости"

    val performanceReport: String
        get() = if (isTurkmen) "Başarnyk hasabaty" else "Отчёт по успеваемости"

    val stagesReport: String
        get() = if (isTurkmen) "Tapgyrlar hasabaty" else "Отчёт по этапам"

    val salariesReport: String
        get() = if (isTurkmen) "Zähmet haky hasabaty" else "Отчёт по зарплате"

    val duplicateCardsReport: String
        get() = if (isTurkmen) "Gaýtalanýan kartoçkalar" else "Повторные карточки"

    val cateringReport: String
        get() = if (isTurkmen) "Naharlaryň Hasabaty" else "Отчёт по питанию"

    val dailyInvoicesReport: String
        get() = if (isTurkmen) "Gündelik Tölegler" else "Ежедневные платежи"

    val unpaidStudentsReport: String
        get() = if (isTurkmen) "Töleg Etmedik Talyplar" else "Неоплатившие студенты"

    val administration: String
        get() = if (isTurkmen) "Administrator" else "Администратор"

    val ascImport: String
        get() = if (isTurkmen) "AscTimetable Import" else "AscTimetable Импорт"

    val vendingAdmin: String
        get() = if (isTurkmen) "Vending dolandyryş" else "Управление вендингом"

    val openSite: String
        get() = if (isTurkmen) "Saýty aç" else "Открыть сайт"

    /**
     * The label for the password change action; the field labels for that form are
     * currentPassword, newPassword and confirmNewPassword, and the error texts are
     * passwordsDoNotMatch and passwordMin6.
     */
    val changePassword: String
        get() = if (isTurkmen) "Açar sözi çalşyrmak" else "Сменить пароль"

    val loginTitle: String
        get() = if (isTurkmen) "Ulgama girmek" else "Вход в систему"

    val loginSubmit: String
        get() = if (isTurkmen) "Girmek" else "Войти"

    val loggingIn: String
        get() = if (isTurkmen) "Girilýär..." else "Вход..."

    /**
     * Three separate login failure texts: wrong credentials, a temporary lock and no connection.
     * Choosing among them is left to the caller, since this object only supplies text.
     */
    val invalidCredentials: String
        get() = if (isTurkmen) "Email ýa-da açar sözi nädogry." else "Неверный email или пароль."

    val lockedOut: String
        get() = if (isTurkmen) "Hasabyňyz wagtlaýynça petiklendi." else "Учетная запись временно заблокирована."

    val networkError: String
        get() = if (isTurkmen) "Serwer bilen birigip bolmady." else "Не удалось подключиться к серверу."

    /**
     * emailRequired and emailInvalid are two different messages, one for an empty field and one
     * for a badly formed value; the check itself is not done here.
     */
    val emailRequired: String
        get() = if (isTurkmen) "Email giriziň" else "Введите email"

    val emailInvalid: String
        get() = if (isTurkmen) "Dogry email salgysyny giriziň" else "Введите корректный email"

    val passwordRequired: String
        get() = if (isTurkmen) "Açar sözüni giriziň" else "Введите пароль"

    val motto1: String
        get() = if (isTurkmen) "Ýöriteleşdirilen" else "Специализированное"

    val motto2: String
        get() = if (isTurkmen) "Tizleşdirilen" else "Ускоренное"

    val motto3: String
        get() = if (isTurkmen) "Döwrebap" else "Современное"

    /**
     * The only text here that does not consult isTurkmen, so reading it records no state read and
     * never causes recomposition on a language change.
     */
    val brandName: String
        get() = "Dury Zehin"

    val brandTagline: String
        get() = if (isTurkmen) "Dürli ugurlar boýunça ýokary hilli bilim bermek we geljekki nesilleri kämilleşdirmek" else "Качественное образование по различным направлениям и развитие будущих поколений"

    val loginWelcome: String
        get() = if (isTurkmen) "Dury Zehin dolandyryş ulgamyna hoş geldiňiz" else "Добро пожаловать в систему управления Dury Zehin"

    /**
     * The kinds of identifier named here are written into the text in both languages; if the
     * accepted kinds change, this value and loginIdentifierHint need editing together.
     */
    val loginIdentifier: String
        get() = if (isTurkmen) "Email, telefon, st_ID ýa-da pr_ID" else "Email, телефон, st_ID или pr_ID"

    val loginIdentifierHint: String
        get() = if (isTurkmen) "Telefon belgisi, st_ID, pr_ID ýa-da email" else "Телефон, st_ID, pr_ID или email"

    val forgotPasswordSms: String
        get() = if (isTurkmen) "Paroly unutdym / SMS bilen parol al" else "Забыл пароль / Получить пароль по SMS"

    val smsRecoveryTitle: String
        get() = if (isTurkmen) "SMS bilen parol almak" else "Получение пароля по SMS"

    /**
     * The student version of the SMS recovery instructions; parentSmsRecoverySubtitle is the
     * parent version and differs only in naming the phone as the parent's.
     */
    val smsRecoverySubtitle: String
        get() = if (isTurkmen) "Okuw merkezinde bellige alnan telefon belgiňizi giriziň. Täze açar sözi SMS arkaly ugradylar." else "Введите номер телефона, зарегистрированный в учебном центре. Новый пароль будет отправлен по SMS."

    val phoneNumber: String
        get() = if (isTurkmen) "Telefon belgisi" else "Номер телефона"

    val phoneRequired: String
        get() = if (isTurkmen) "Telefon belgiňizi giriziň" else "Введите номер телефона"

    val sendSms: String
        get() = if (isTurkmen) "SMS ugrat" else "Отправить SMS"

    /**
     * passwordNotSetTitle pairs with getPasswordViaSms, which offers the SMS route for an account
     * that has no password yet.
     */
    val passwordNotSetTitle: String
        get() = if (isTurkmen) "Açar sözi entäk döredilmedik" else "Пароль ещё не создан"

    val getPasswordViaSms: String
        get() = if (isTurkmen) "SMS bilen parol al" else "Получить пароль по SMS"

    val currentPassword: String
        get() = if (isTurkmen) "Häzirki açar sözi" else "Текущий пароль"

    /**
     * The minimum of 6 characters is written into the text itself, as it is in passwordMin6. This
     * object enforces no length, so a change to the real limit needs both texts edited by hand.
     */
    val newPassword: String
        get() = if (isTurkmen) "Täze açar sözi (iň az 6 simwol)" else "Новый пароль (мин. 6 символов)"

    val confirmNewPassword: String
        get() = if (isTurkmen) "Täze açar sözi gaýtalaň" else "Повторите новый пароль"

    /**
     * Shown when the new password and its confirmation differ; the comparison happens in the
     * calling code, not here.
     */
    val passwordsDoNotMatch: String
        get() = if (isTurkmen) "Täze açar sözleri deň gelmeýär." else "Новые пароли не совпадают."

    val passwordMin6: String
        get() = if (isTurkmen) "Açar sözi iň az 6 simwol bolmaly." else "Пароль должен содержать минимум 6 символов."

    val passwordChanged: String
        get() = if (isTurkmen) "Açar sözi üstünlikli çalşyryldy." else "Пароль успешно изменён."

    val logoutConfirm: String
        get() = if (isTurkmen) "Ulgamdan çykmak isleýärsiňizmi?" else "Вы хотите выйти из системы?"

    val logoutConfirmBtn: String
        get() = if (isTurkmen) "Hawa, çyk" else "Да, выйти"

    val studentProfile: String
        get() = if (isTurkmen) "Profilim" else "Мой профиль"

    val studentRoom: String
        get() = if (isTurkmen) "Talyp otagy" else "Кабинет ученика"

    /**
     * The same text as siteEvents, parentEvents and events in both languages; each is a separate
     * value and can be changed on its own.
     */
    val studentEvents: String
        get() = if (isTurkmen) "Çäreler" else "Мероприятия"

    val studentSummerCamp: String
        get() = if (isTurkmen) "Tomusky dynç alyş" else "Летний лагерь"

    val myClasses: String
        get() = if (isTurkmen) "Meniň synplarym" else "Мои группы"

    /**
     * Fills the stage number into a fixed sentence. Example: minStage 3 gives "3-njy tapgyrdan
     * başlap" in Turkmen and "начиная с 3-го этапа" in Russian. The suffix after the number is
     * fixed and does not change with the number.
     */
    fun stageCutoffNotice(minStage: Int): String =
        if (isTurkmen)
            "Gatnaşyk we synag maglumatlary ${minStage}-njy tapgyrdan başlap görkezilýär."
        else
            "Посещаемость и результаты экзаменов отображаются начиная с $minStage-го этапа."

    /**
     * Same template shape and argument as stageCutoffNotice with shorter wording; both take the
     * same stage number, so a caller passes the same minStage to both.
     */
    fun preCutoffClassNotice(minStage: Int): String =
        if (isTurkmen)
            "Gatnaşyk we synaglar ${minStage}-njy tapgyrdan başlap elýeterlidir."
        else
            "Посещаемость и экзамены доступны начиная с $minStage-го этапа."

    val changePhoto: String
        get() = if (isTurkmen) "Suraty çalyş" else "Сменить фото"

    /**
     * The file types and the 5 MB limit are literal text, and photoMax5Mb repeats the 5 MB figure;
     * if the upload limit changes, both texts must be edited by hand.
     */
    val photoRules: String
        get() = if (isTurkmen) ".jpg, .png, .webp · iň köp 5 MB" else ".jpg, .png, .webp · макс. 5 МБ"

    val photoPendingApproval: String
        get() = if (isTurkmen) "Tassyklama garaşylýar" else "Ожидает подтверждения"

    val photoRejectedTitle: String
        get() = if (isTurkmen) "Soňky ýüklän suratyňyz tassyklanmady" else "Последнее загруженное фото отклонено"

    val photoCancelRequest: String
        get() = if (isTurkmen) "Talaby ýatyr" else "Отменить запрос"

    val photoMax5Mb: String
        get() = if (isTurkmen) "Suratyň ölçegi 5 MB-dan uly bolmaly däl." else "Размер фото не должен превышать 5 МБ."

    val personalInfo: String
        get() = if (isTurkmen) "Şahsy maglumatlar" else "Личные данные"

    val parentInfo: String
        get() = if (isTurkmen) "Hossary barada" else "Данные родителя"

    val birthDate: String
        get() = if (isTurkmen) "Doglan senesi" else "Дата рождения"

    val document: String
        get() = if (isTurkmen) "Pasport / Şahadatnama" else "Паспорт / Свидетельство"

    val school: String
        get() = if (isTurkmen) "Okaýan mekdebi" else "Школа"

    val welayat: String
        get() = if (isTurkmen) "Welaýat" else "Велаят"

    val etrap: String
        get() = if (isTurkmen) "Etrap" else "Этрап"

    val address: String
        get() = if (isTurkmen) "Ýaşaýan salgysy" else "Адрес"

    val parentName: String
        get() = if (isTurkmen) "Hossarynyň ady" else "Имя родителя"

    val relativeness: String
        get() = if (isTurkmen) "Garyndaşlyk derejesi" else "Степень родства"

    val mobilePhone: String
        get() = if (isTurkmen) "Mobil telefony" else "Мобильный телефон"

    val phone2: String
        get() = if (isTurkmen) "Telefon 2" else "Телефон 2"

    val homePhone: String
        get() = if (isTurkmen) "Öý telefony" else "Домашний телефон"

    val dcoinBalance: String
        get() = if (isTurkmen) "Dcoin balansy" else "Баланс Dcoin"

    val totalEarned: String
        get() = if (isTurkmen) "Jemi gazanylan" else "Всего заработано"

    /**
     * The count of 10 entries is part of the text, as in vendingExpenses; nothing here limits a
     * list to that length.
     */
    val dcoinHistory: String
        get() = if (isTurkmen) "Dcoin hasabaty (soňky 10)" else "Отчёт по Dcoin (последние 10)"

    val vendingExpenses: String
        get() = if (isTurkmen) "Vending harajatlary (soňky 10)" else "Расходы в вендинге (последние 10)"

    val dcoinHint: String
        get() = if (isTurkmen) "Vendingde harçlap bolýar. Mugallymlaryňyz gowy gatnaşyk üçin goşmaça Dcoin sowgat berip biler." else "Можно потратить в вендинге. Преподаватели могут начислять Dcoin за хорошую посещаемость и успехи."

    val noDcoinHistory: String
        get() = if (isTurkmen) "Entäk Dcoin amallary ýok" else "Операций с Dcoin пока нет"

    val vendingSystem: String
        get() = if (isTurkmen) "Vending ulgamy" else "Система вендинга"

    val activeCard: String
        get() = if (isTurkmen) "Işjeň kart" else "Активная карта"

    val blockedCard: String
        get() = if (isTurkmen) "Bloklanan" else "Заблокирована"

    val noPhysicalCard: String
        get() = if (isTurkmen) "Fiziki kart ýok" else "Нет физической карты"

    val noPhysicalCardHint: String
        get() = if (isTurkmen) "Fiziki plastik kart entäk çykarylmadyk. Vendingde janly telefon QR-koduny ulanyp bilersiňiz." else "Пластиковая карта ещё не выпущена. В вендинге можно использовать живой QR-код с телефона."

    val liveQrCode: String
        get() = if (isTurkmen) "Janly QR-kod" else "Живой QR-код"

    val physicalCard: String
        get() = if (isTurkmen) "Fiziki kart" else "Физическая карта"

    val issuedAt: String
        get() = if (isTurkmen) "Berlen senesi" else "Дата выдачи"

    val cardLockedUntil: String
        get() = if (isTurkmen) "Kart bloklanan" else "Карта заблокирована"

    /**
     * The 45-second refresh interval is literal text. staffQrHint and parentQrHint each carry
     * their own literal of 90 seconds, so a change to any QR validity or refresh time needs the
     * matching hint edited by hand.
     */
    val vendingQrHint: String
        get() = if (isTurkmen) "Vending enjamynyň skanery üçin. Her 45 sekuntdan täzelenýär." else "Для сканера вендингового автомата. Обновляется каждые 45 секунд."

    val activeStatus: String
        get() = if (isTurkmen) "Işjeň" else "Активная"

    val completedStatus: String
        get() = if (isTurkmen) "Tamamlanan" else "Завершена"

    val attendance: String
        get() = if (isTurkmen) "Gatnaşyk" else "Посещаемость"

    val present: String
        get() = if (isTurkmen) "Geldi" else "Присутствовал"

    val absent: String
        get() = if (isTurkmen) "Gelmedi" else "Отсутствовал"

    /**
     * Lower-case short form, while excusedStatus is a separate capitalised label with a different
     * Russian abbreviation, so one cannot stand in for the other without changing what the user
     * sees.
     */
    val excused: String
        get() = if (isTurkmen) "sebäpli" else "уваж."

    val noAttendanceYet: String
        get() = if (isTurkmen) "Entäk gatnaşyk girizilmedi" else "Посещаемость ещё не отмечена"

    val examResults: String
        get() = if (isTurkmen) "Synag netijeleri" else "Результаты экзаменов"

    val noExamsYet: String
        get() = if (isTurkmen) "Entäk synag netijesi ýok" else "Результатов экзаменов пока нет"

    /**
     * Only the label for an average; the average itself is computed elsewhere and passed to the
     * screen separately.
     */
    val averageGrade: String
        get() = if (isTurkmen) "Ortaça" else "Средний балл"

    /**
     * A separate label from absent: present and absent are attendance marks, while this is used
     * next to exam results.
     */
    val notAttended: String
        get() = if (isTurkmen) "Gatnaşmady" else "Не явился"

    val retake: String
        get() = if (isTurkmen) "Gaýtadan" else "Пересдача"

    /**
     * Three similar empty-state texts exist: this one, noClassesYet and noGroupsYet. The last two
     * share the same text in both languages but are separate values.
     */
    val noClasses: String
        get() = if (isTurkmen) "Häzirki wagtda synpyňyz ýok" else "У вас пока нет групп"

    val register: String
        get() = if (isTurkmen) "Ýazylmak" else "Записаться"

    val cancelRegistration: String
        get() = if (isTurkmen) "Ýatyrmak" else "Отменить запись"

    val registered: String
        get() = if (isTurkmen) "Ýazyldyňyz" else "Вы записаны"

    val pastEvent: String
        get() = if (isTurkmen) "Geçen" else "Прошедшее"

    val noEvents: String
        get() = if (isTurkmen) "Häzirki wagtda açyk çäre ýok" else "Сейчас нет открытых мероприятий"

    /**
     * The booking texts (bookSpot, cancelBooking, booked, bookingDate) are separate from the
     * registration texts register, cancelRegistration and registered, so each flow can be worded
     * differently.
     */
    val bookSpot: String
        get() = if (isTurkmen) "Bron etmek" else "Забронировать"

    val cancelBooking: String
        get() = if (isTurkmen) "Brony ýatyrmak" else "Отменить бронь"

    val booked: String
        get() = if (isTurkmen) "Bron edildi" else "Забронировано"

    val bookingDate: String
        get() = if (isTurkmen) "Bron senesi" else "Дата бронирования"

    val cancelRegistrationConfirm: String
        get() = if (isTurkmen) "Ýazgyny ýatyrmak isleýärsiňizmi?" else "Вы уверены, что хотите отменить запись?"

    val webAccount: String
        get() = if (isTurkmen) "Web ulgam hasaby" else "Учётная запись портала"

    val loginIdLabel: String
        get() = if (isTurkmen) "Giriş ID" else "Логин ID"

    val passwordSet: String
        get() = if (isTurkmen) "Açar sözi bar" else "Пароль установлен"

    val passwordNotSet: String
        get() = if (isTurkmen) "Açar sözi ýok" else "Пароль не задан"

    val generateAndSendSms: String
        get() = if (isTurkmen) "Parol döret we SMS ugrat" else "Создать пароль и отправить SMS"

    val generateRandomPassword: String
        get() = if (isTurkmen) "Tötänleýin parol döret" else "Сгенерировать случайный пароль"

    val sendSmsToPhone: String
        get() = if (isTurkmen) "Telefon belgisine SMS ugrat" else "Отправить SMS на телефон"

    /**
     * Has the same text as bulkParentPasswordSms in both languages; they are kept apart so the
     * student and parent pages can be renamed on their own.
     */
    val bulkPasswordSms: String
        get() = if (isTurkmen) "Köpçülikleýin Parol SMS" else "Массовая рассылка паролей SMS"

    val sendPasswordSms: String
        get() = if (isTurkmen) "Parol SMS ugrat" else "Отправить пароль по SMS"

    val onlyWithoutPassword: String
        get() = if (isTurkmen) "Diňe paroly ýok talyplara" else "Только ученикам без пароля"

    val smsCategoryAccount: String
        get() = if (isTurkmen) "Hasap / Parol" else "Аккаунт / Пароль"

    val studentPortalRegBadge: String
        get() = if (isTurkmen) "Talyp" else "Ученик"

    val parentChildren: String
        get() = if (isTurkmen) "Çagalarym" else "Мои дети"

    val parentEvents: String
        get() = if (isTurkmen) "Çäreler" else "Мероприятия"

    /**
     * Both branches hold the same English words, unlike summerCamp and studentSummerCamp, which
     * are translated in each language.
     */
    val parentSummerCamp: String
        get() = if (isTurkmen) "Summer Camp" else "Summer Camp"

    val parentRoom: String
        get() = if (isTurkmen) "Ene-ata otagy" else "Кабинет родителя"

    /**
     * Same text as studentLabel, roleStudent and accountTypeParent's counterpart parentLabel;
     * these near-duplicate labels are separate values and change independently.
     */
    val accountTypeStudent: String
        get() = if (isTurkmen) "Okuwçy" else "Ученик"

    val accountTypeParent: String
        get() = if (isTurkmen) "Ene-ata" else "Родитель"

    val parentSmsRecoverySubtitle: String
        get() = if (isTurkmen) "Okuw merkezinde ene-ata hökmünde bellige alnan telefon belgiňizi giriziň. Täze açar sözi SMS arkaly ugradylar." else "Введите номер телефона родителя, зарегистрированный в учебном центре. Новый пароль будет отправлен по SMS."

    val noChildrenLinked: String
        get() = if (isTurkmen) "Hasabyňyza birikdirilen okuwçy ýok. Kabulhana ýüz tutuň." else "К вашему аккаунту не привязаны ученики. Обратитесь в приёмную."

    val parentTabAcademic: String
        get() = if (isTurkmen) "Synplar, Gatnaşyk we Synaglar" else "Группы, посещаемость и экзамены"

    val parentTabInvoices: String
        get() = if (isTurkmen) "Tölegler" else "Оплаты"

    val parentTabDcoin: String
        get() = if (isTurkmen) "Dcoin" else "Dcoin"

    val teacherLabel: String
        get() = if (isTurkmen) "Mugallym" else "Преподаватель"

    val attendanceLog: String
        get() = if (isTurkmen) "Gatnaşyk seneleri" else "Журнал посещаемости"

    val excusedStatus: String
        get() = if (isTurkmen) "Sebäpli" else "Уважит."

    /**
     * totalBilled, totalPaid and totalRemaining are labels only; the amounts and their arithmetic
     * come from the caller.
     */
    val totalBilled: String
        get() = if (isTurkmen) "Jemi hasaplanan" else "Начислено"

    val totalPaid: String
        get() = if (isTurkmen) "Tölenen" else "Оплачено"

    val totalRemaining: String
        get() = if (isTurkmen) "Galan bergi" else "Остаток"

    val unpaidInvoicesCountLabel: String
        get() = if (isTurkmen) "Tölenmedik faktura" else "Неоплаченные счета"

    val unpaidLabel: String
        get() = if (isTurkmen) "Tölenmedik" else "Неоплачено"

    val totalLabel: String
        get() = if (isTurkmen) "Jemi" else "Итого"

    val invoiceItemsLabel: String
        get() = if (isTurkmen) "Faktura düzümi" else "Позиции счёта"

    val invoicePaymentsLabel: String
        get() = if (isTurkmen) "Töleg taryhy" else "История оплат"

    val noInvoices: String
        get() = if (isTurkmen) "Faktura tapylmady" else "Счета не найдены"

    val activeClassesLabel: String
        get() = if (isTurkmen) "Işjeň synplar" else "Активные группы"

    val attendanceRateLabel: String
        get() = if (isTurkmen) "Gatnaşyk" else "Посещаемость"

    val registeredChildrenLabel: String
        get() = if (isTurkmen) "Çagalaryň ýagdaýy" else "Статус детей"

    val classesCountShort: String
        get() = if (isTurkmen) "synp" else "групп"

    val guardianName: String
        get() = if (isTurkmen) "Hossary" else "Представитель"

    val noPaymentsYet: String
        get() = if (isTurkmen) "Entäk töleg geçirilmedi" else "Платежей пока не было"

    val parentDcoinHint: String
        get() = if (isTurkmen) "Çagaňyzyň gazanan Dcoin mukdary we mugallymlar tarapyndan berlen sylaglar." else "Текущий баланс Dcoin ребёнка и история начислений от преподавателей."

    /**
     * Maps an invoice status code, matched exactly and case-sensitively, to a label. "New" and
     * "Unpaid" share one label. Any other code, including a null status, goes to the fallback
     * chain: a non-blank fallback wins, then a non-blank status, then a dash. Examples:
     * ("Refunded", null) gives "Refunded"; ("Refunded", "Returned") gives "Returned"; (null, "  ")
     * gives "—".
     */
    fun invoiceStatus(status: String?, fallback: String?): String = when (status) {
        "New" -> if (isTurkmen) "Tölenmedi" else "Не оплачен"
        "Partial" -> if (isTurkmen) "Bölekleýin" else "Частично"
        "Paid" -> if (isTurkmen) "Tölendi" else "Оплачен"
        "Completed" -> if (isTurkmen) "Tamamlandy" else "Завершён"
        "Cashback" -> if (isTurkmen) "Gaýtaryldy" else "Возврат"
        "Unpaid" -> if (isTurkmen) "Tölenmedi" else "Не оплачен"
        else -> fallback?.takeIf { it.isNotBlank() } ?: status?.takeIf { it.isNotBlank() } ?: "—"
    }

    /**
     * "Transfer" and "BankTransfer" show the same label. An unknown non-blank type is returned as
     * sent; null, empty or blank gives a dash. Matching is exact, so "cash" in lower case is shown
     * raw rather than translated.
     */
    fun paymentType(type: String?): String = when (type) {
        "Cash" -> if (isTurkmen) "Nagt" else "Наличные"
        "Card" -> if (isTurkmen) "Bank karty" else "Банковская карта"
        "Transfer" -> if (isTurkmen) "Geçirim" else "Перевод"
        "BankTransfer" -> if (isTurkmen) "Geçirim" else "Перевод"
        else -> type?.takeIf { it.isNotBlank() } ?: "—"
    }

    // ——— Premium / QR (staff & parent) ———
    val premiumTitle: String
        get() = if (isTurkmen) "Premium balansym" else "Мой Premium баланс"

    /**
     * The subtitle for the parent premium screen mentions transfers to children;
     * staffPremiumSubtitle is the staff version, which mentions change going to the balance
     * instead.
     */
    val premiumSubtitle: String
        get() = if (isTurkmen) "Vending enjamynda QR kod bilen töläň we çagalaryňyza geçiriň." else "Оплачивайте в вендинге по QR-коду и переводите детям."

    val premiumBalance: String
        get() = if (isTurkmen) "Premium balans" else "Premium баланс"

    val staffPremiumSubtitle: String
        get() = if (isTurkmen)
            "Vending enjamynda QR kod bilen töläň. Ekranda galan pul Premium balansyňyza geçýär."
        else
            "Оплачивайте в вендинге по QR-коду. Сдача на экране автомата переходит на ваш Premium."

    /**
     * The 90-second validity is literal text and must be kept in step by hand with the code that
     * issues and expires the QR code.
     */
    val staffQrHint: String
        get() = if (isTurkmen)
            "QR kody skanere görkeziň: Premium bilen tölärsiňiz, ekranda galan pul bolsa Premium balansyňyza geçer. Kod 90 sekunt hereket edýär."
        else
            "Покажите QR-код сканеру: оплатите Premium, а сдача на экране перейдёт на ваш Premium. Код действует 90 секунд."

    val showQr: String
        get() = if (isTurkmen) "QR kody görkez" else "Показать QR-код"

    val parentQrTitle: String
        get() = if (isTurkmen) "Vending QR kody" else "QR-код для вендинга"

    val parentQrHint: String
        get() = if (isTurkmen)
            "QR kody vending enjamynyň skanerine görkeziň. Kod 90 sekunt hereket edýär we özi täzelenýär."
        else
            "Покажите QR-код сканеру вендинг-автомата. Код действует 90 секунд и обновляется сам."

    /**
     * Prints seconds exactly as passed, with no clamping or rounding; for example 30 gives
     * "Täzelenýär: 30 s" or "Обновится через 30 с", and a negative number would be printed as is.
     */
    fun qrRefreshIn(seconds: Int): String =
        if (isTurkmen) "Täzelenýär: ${seconds} s" else "Обновится через ${seconds} с"

    val transferPremium: String
        get() = if (isTurkmen) "Çaga geçir" else "Перевести ребёнку"

    val transferPremiumTitle: String
        get() = if (isTurkmen) "Çaga Premium geçirmek" else "Перевод Premium ребёнку"

    val transferChild: String
        get() = if (isTurkmen) "Çaga" else "Ребёнок"

    val transferAmount: String
        get() = if (isTurkmen) "Mukdar (TMT)" else "Сумма (TMT)"

    val transferSend: String
        get() = if (isTurkmen) "Geçir" else "Перевести"

    /**
     * Both name and amount are ready-made strings, so the caller formats the amount; the currency
     * TMT is appended here. Word order differs: Turkmen puts the name first, Russian the amount.
     */
    fun transferConfirm(name: String, amount: String): String =
        if (isTurkmen) "$name üçin $amount TMT geçirilsinmi?" else "Перевести $amount TMT для $name?"

    val transferDone: String
        get() = if (isTurkmen) "Geçirim üstünlikli tamamlandy." else "Перевод выполнен."

    val transferAlreadyDone: String
        get() = if (isTurkmen) "Bu geçirim eýýäm ýerine ýetirildi." else "Этот перевод уже был выполнен."

    /**
     * One of three transfer outcomes alongside transferDone and transferAlreadyDone; this one
     * tells the user to check the balance before retrying, since the result is unknown.
     */
    val transferUnconfirmed: String
        get() = if (isTurkmen)
            "Geçirimiň netijesi tassyklanmady. Gaýtalamazdan öň balansy barlaň."
        else
            "Результат перевода не подтверждён. Перед повтором проверьте баланс."

    /**
     * The range 0.01 to 10000 TMT and the two-decimal rule are literal text; this object does not
     * validate the amount, so a change to the real limits needs this text edited too.
     */
    val transferInvalidAmount: String
        get() = if (isTurkmen)
            "Mukdar nädogry (0.01 – 10000 TMT, iň köp 2 onluk belgi)."
        else
            "Неверная сумма (0.01 – 10000 TMT, не более 2 знаков после запятой)."

    val premiumHistory: String
        get() = if (isTurkmen) "Soňky amallar" else "Последние операции"

    val parentTabSpending: String
        get() = if (isTurkmen) "Harajatlar" else "Расходы"

    val availableDcoin: String
        get() = if (isTurkmen) "Ulanyp boljak Dcoin" else "Доступно Dcoin"

    val machineLabel: String
        get() = if (isTurkmen) "Enjam" else "Автомат"

    val noSpending: String
        get() = if (isTurkmen) "Entäk vending söwdasy ýok" else "Покупок в вендинге пока нет"

    /**
     * Maps a premium operation type to a label with exact, case-sensitive matching;
     * "coins_purchase" and "dcoin_purchase" share one label, and an unknown type is returned
     * unchanged.
     */
    fun premiumType(type: String?): String = when (type) {
        // Null is handled first so that the else branch can return type as a non-null String. Only
        // null becomes a dash here; an empty string falls through to else and comes back empty,
        // unlike paymentType.
        null -> "—"
        "topup" -> if (isTurkmen) "Balans dolduryldy" else "Пополнение"
        "coins_purchase", "dcoin_purchase" -> if (isTurkmen) "Vending söwdasy" else "Покупка в вендинге"
        "change" -> if (isTurkmen) "Galyndy" else "Сдача"
        "payout" -> if (isTurkmen) "Nagt berildi" else "Выдача наличных"
        "transfer_out" -> if (isTurkmen) "Çaga geçirildi" else "Перевод ребёнку"
        "transfer_in" -> if (isTurkmen) "Ene-atadan geçirim" else "Перевод от родителя"
        "refund" -> if (isTurkmen) "Yzyna gaýtaryldy" else "Возврат"
        "adjust" -> if (isTurkmen) "Düzediş" else "Корректировка"
        "purchase" -> if (isTurkmen) "Satyn alyş" else "Покупка"
        else -> type
    }

    // ——— Parent accounts ———
    val parentsManage: String
        get() = if (isTurkmen) "Ene-atalar" else "Родители"

    val parentAccountTitle: String
        get() = if (isTurkmen) "Ene-ata hasaby" else "Аккаунт родителя"

    val noParentAccount: String
        get() = if (isTurkmen) "Ene-ata hasaby entäk döredilmedik" else "Аккаунт родителя ещё не создан"

    val openParentAccount: String
        get() = if (isTurkmen) "Ene-ata hasabyny aç" else "Открыть аккаунт родителя"

    val addNewParent: String
        get() = if (isTurkmen) "Täze Ene-ata goş" else "Добавить родителя"

    val bulkParentPasswordSms: String
        get() = if (isTurkmen) "Köpçülikleýin Parol SMS" else "Массовая рассылка паролей SMS"

    val onlyWithoutParentPassword: String
        get() = if (isTurkmen) "Diňe paroly ýok ene-atalara" else "Только родителям без пароля"

    val parentActive: String
        get() = if (isTurkmen) "Işjeň" else "Активен"

    val parentInactive: String
        get() = if (isTurkmen) "Işjeň däl" else "Отключён"

    val linkedChildren: String
        get() = if (isTurkmen) "Birikdirilen çagalar" else "Привязанные дети"

    val linkChild: String
        get() = if (isTurkmen) "Okuwçy birikdir" else "Привязать ученика"

    val unlinkChild: String
        get() = if (isTurkmen) "Aýyr" else "Открепить"

    /**
     * Puts the name inside literal double quotes in both languages; the name is inserted as it is,
     * with no escaping or trimming.
     */
    fun unlinkChildConfirm(name: String): String =
        if (isTurkmen)
            "\"$name\" okuwçyny bu ene-atadan aýyrmak isleýärsiňizmi?"
        else
            "Открепить ученика \"$name\" от этого родителя?"

    val manualLinkBadge: String
        get() = if (isTurkmen) "El bilen" else "Вручную"

    /**
     * The search hint lists pr_ID, name, phone and child's name as literal text; what the search
     * actually matches is decided by the code that runs it.
     */
    val parentSearchHint: String
        get() = if (isTurkmen) "pr_ID, ady, telefony ýa-da çaganyň ady..." else "pr_ID, имя, телефон или имя ребёнка..."

    val studentSearchPlaceholder: String
        get() = if (isTurkmen) "Okuwçyny gözle (ady, familiýasy, ID)..." else "Поиск ученика (имя, фамилия, ID)..."

    val noParentsFound: String
        get() = if (isTurkmen) "Ene-ata hasaby tapylmady" else "Аккаунты родителей не найдены"

    val fullNameOptional: String
        get() = if (isTurkmen) "Doly ady (hökmany däl)" else "ФИО (необязательно)"

    val parentAccountUpdated: String
        get() = if (isTurkmen) "Ene-ata hasaby täzelendi" else "Аккаунт родителя обновлён"

    val childLinked: String
        get() = if (isTurkmen) "Okuwçy birikdirildi" else "Ученик привязан"

    val childUnlinked: String
        get() = if (isTurkmen) "Okuwçy aýryldy" else "Ученик откреплён"

    val avatarRequests: String
        get() = if (isTurkmen) "Surat tassyklama" else "Проверка фото"

    val totalLessons: String
        get() = if (isTurkmen) "Jemi sapak" else "Всего занятий"

    val followUs: String
        get() = if (isTurkmen) "Bizi yzarlaň" else "Подписывайтесь на нас"

    val bulkCreateParentsBtn: String
        get() = if (isTurkmen) "Ene-ata hasaplaryny döret" else "Создать аккаунты родителей"

    val bulkCreateParentsTitle: String
        get() = if (isTurkmen) "Häzirki we indiki tapgyr üçin ene-ata hasaplary" else "Аккаунты родителей для текущего и следующего этапа"

    /**
     * Names the parents page in guillemets as literal text that matches the current parentsManage
     * label; if that label is renamed, this hint must be edited to match.
     */
    val bulkCreateParentsHint: String
        get() = if (isTurkmen) "Diňe hasaplar döredilýär: parol bellenmeýär we SMS ugradylmaýar. Parollary soňra «Ene-atalar» sahypasyndan ugradyp bilersiňiz." else "Создаются только аккаунты: пароль не задаётся и SMS не отправляется. Пароли можно отправить позже на странице «Родители»."

    val bulkCreateStagesLabel: String
        get() = if (isTurkmen) "Tapgyrlar" else "Этапы"

    val bulkCreateRoleCurrent: String
        get() = if (isTurkmen) "Häzirki" else "Текущий"

    val bulkCreateRoleNext: String
        get() = if (isTurkmen) "Indiki" else "Следующий"

    /**
     * The count is printed as passed, after the number in both languages; studentsN, by contrast,
     * puts a label before the number in Russian.
     */
    fun bulkCreateStudents(count: Int): String =
        if (isTurkmen) "$count talyp" else "$count учеников"

    val bulkCreateNoStages: String
        get() = if (isTurkmen) "Häzirki ýa-da indiki tapgyr tapylmady." else "Текущий или следующий этап не найден."

    val bulkCreateAction: String
        get() = if (isTurkmen) "Hasaplary döret" else "Создать аккаунты"

    val bulkCreateResultCreated: String
        get() = if (isTurkmen) "Täze döredildi" else "Создано новых"

    val bulkCreateResultExisting: String
        get() = if (isTurkmen) "Öň bar" else "Уже существовали"

    val bulkCreateResultStudents: String
        get() = if (isTurkmen) "Talyp" else "Учеников"

    val bulkCreateResultNoPhone: String
        get() = if (isTurkmen) "Telefony ýok (geçildi)" else "Без телефона (пропущено)"

    /**
     * The notification channel name; notifyExam and notifyAbsence label the two kinds of message
     * that channel carries.
     */
    val notifyChannel: String
        get() = if (isTurkmen) "Synag we gatnaşyk habarlary" else "Экзамены и посещаемость"

    val notifyExam: String
        get() = if (isTurkmen) "Synag" else "Экзамен"

    val notifyAbsence: String
        get() = if (isTurkmen) "Sapaga gatnaşmady" else "Пропуск урока"

    val notifyTitle: String
        get() = if (isTurkmen) "Habarnamalar" else "Уведомления"

    /**
     * States that exam and absence messages arrive in the app instead of SMS and fall back to SMS
     * without permission; notifyPromptBody is a shorter separate text of the same kind.
     */
    val notifyExplain: String
        get() = if (isTurkmen)
            "Synag netijeleri we sapaga gatnaşmadyk habarlary SMS ýerine şu programma geler. Munuň üçin habarnama we fonda işlemek rugsadyny beriň. Rugsat bermeseňiz, habarlar öňküsi ýaly SMS bilen geler."
        else
            "Результаты экзаменов и сообщения о пропусках будут приходить в это приложение вместо SMS. Для этого разрешите уведомления и работу в фоне. Без разрешения сообщения, как и ранее, придут по SMS."

    val notifyAllow: String
        get() = if (isTurkmen) "Rugsat ber" else "Разрешить"

    val notifyAllowed: String
        get() = if (isTurkmen) "Habarnamalara rugsat berlen" else "Уведомления разрешены"

    /**
     * The button shown while permission is missing; notifyAllowed is the confirmed state and
     * notifyAllow the plain action label, three separate values.
     */
    val notifyNotAllowed: String
        get() = if (isTurkmen) "Habarnamalara rugsat ber" else "Разрешить уведомления"

    val notifyBackgroundOn: String
        get() = if (isTurkmen) "Fonda işlemäge rugsat berlen" else "Работа в фоне разрешена"

    val notifyBackgroundOff: String
        get() = if (isTurkmen) "Fonda işlemäge rugsat ber (habarlar gijikmez ýaly)" else "Разрешить работу в фоне (чтобы сообщения не опаздывали)"

    val notifyStateOn: String
        get() = if (isTurkmen)
            "Synag we gatnaşyk habarlary şu programma gelýär."
        else
            "Сообщения об экзаменах и пропусках приходят в это приложение."

    val notifyStateOff: String
        get() = if (isTurkmen)
            "Synag we gatnaşyk habarlary SMS bilen gelýär."
        else
            "Сообщения об экзаменах и пропусках приходят по SMS."

    /**
     * Four parent app states for staff screens: receiving notifications, notifications off, not
     * seen for a long time, and none. The last three add SMS in brackets as the delivery route.
     */
    val parentAppReceives: String
        get() = if (isTurkmen) "Habarnama alýar" else "Получает уведомления"

    val parentAppNotificationsOff: String
        get() = if (isTurkmen) "Habarnama öçük (SMS)" else "Уведомления выключены (SMS)"

    val parentAppNotSeen: String
        get() = if (isTurkmen) "Köpden bäri girmedi (SMS)" else "Давно не заходил (SMS)"

    val parentAppNone: String
        get() = if (isTurkmen) "Ýok (SMS)" else "Нет (SMS)"

    /**
     * Inserts the version string as given, with no prefix or formatting.
     */
    fun updateTitle(version: String): String =
        if (isTurkmen) "Täze wersiýa: $version" else "Новая версия: $version"

    val updateMandatory: String
        get() = if (isTurkmen) "Programmany ulanmak üçin täzelemeli." else "Чтобы пользоваться приложением, обновите его."

    /**
     * Takes whole megabytes as a Long; any conversion from bytes and rounding happen in the
     * caller, since the number is printed as is.
     */
    fun updateSize(mb: Long): String =
        if (isTurkmen) "Ýüklenýän möçber: $mb MB" else "Размер загрузки: $mb МБ"

    /**
     * Prints the percent as given, with no clamping to 0 to 100; the percent sign is appended
     * here.
     */
    fun updateDownloading(percent: Int): String =
        if (isTurkmen) "Ýüklenýär: $percent%" else "Загрузка: $percent%"

    val updateDownload: String
        get() = if (isTurkmen) "Täzele" else "Обновить"

    /**
     * The install button label. updateInstallHint quotes this same word in guillemets as literal
     * text, so renaming the button needs the hint edited too.
     */
    val updateInstall: String
        get() = if (isTurkmen) "Gur" else "Установить"

    val updateLater: String
        get() = if (isTurkmen) "Soň" else "Позже"

    /**
     * Refers to the updateInstall button by its literal text in each language, so the two must
     * stay in step.
     */
    val updateInstallHint: String
        get() = if (isTurkmen)
            "Ýüklendi. Telefon rugsat sorasa, bu programmadan gurmaga rugsat beriň, soň «Gur» düwmesine basyň."
        else
            "Загружено. Если телефон попросит, разрешите установку из этого приложения и нажмите «Установить»."

    /**
     * updateFailed is for a failed download, while updateCheckFailed and updateUpToDate report the
     * result of checking for a newer version.
     */
    val updateFailed: String
        get() = if (isTurkmen) "Ýükläp bolmady. Internedi barlap, gaýtadan synanyşyň." else "Не удалось загрузить. Проверьте интернет и попробуйте ещё раз."

    val updateUpToDate: String
        get() = if (isTurkmen) "Iň soňky wersiýa gurlan." else "Установлена последняя версия."

    val updateCheckFailed: String
        get() = if (isTurkmen) "Täzelenmäni barlap bolmady." else "Не удалось проверить обновление."

    /**
     * The version string is put in as given, followed by the check-for-update action text after a
     * middle dot.
     */
    fun updateCheck(version: String): String =
        if (isTurkmen)
            "Wersiýa $version · täzelenmäni barla"
        else
            "Версия $version · проверить обновление"

    // Portal frame, profile and certificates
    val centerSubtitle: String
        get() = if (isTurkmen) "Okuw merkezi" else "Учебный центр"

    /**
     * The label for the language choice; the choice itself is applied through setLanguage.
     */
    val languageSetting: String
        get() = if (isTurkmen) "Dil" else "Язык"

    val certificatesTitle: String
        get() = if (isTurkmen) "Sertifikatlar" else "Сертификаты"

    val certificatesHint: String
        get() = if (isTurkmen) "Sertifikaty açmak üçin basyň" else "Нажмите, чтобы открыть сертификат"

    // Login
    val email: String
        get() = if (isTurkmen) "Email" else "Email"

    val haveNoAccount: String
        get() = if (isTurkmen) "Hasabyňyz ýokmy? Saýta giriň" else "Нет аккаунта? Откройте сайт"

    val studentLabel: String
        get() = if (isTurkmen) "Okuwçy" else "Ученик"

    val parentLabel: String
        get() = if (isTurkmen) "Ene-ata" else "Родитель"

    // Notification permission prompt
    val notifyPromptTitle: String
        get() = if (isTurkmen) "Habarnamalara rugsat berilsinmi?" else "Разрешить уведомления?"

    /**
     * A shorter text than notifyExplain; unlike it, this one does not mention permission for
     * running in the background.
     */
    val notifyPromptBody: String
        get() = if (isTurkmen) "Synag netijeleri we sapaga gatnaşmadyk habarlary şu programma geler. Rugsat bermeseňiz, habarlar SMS bilen geler." else "Результаты экзаменов и сообщения о пропусках будут приходить в это приложение. Без разрешения они придут по SMS."

    val notifyPromptAllow: String
        get() = if (isTurkmen) "Rugsat ber" else "Разрешить"

    val notifyPromptDontAllow: String
        get() = if (isTurkmen) "Rugsat berme" else "Не разрешать"

    // Homework files
    val hwFilesHint: String
        get() = if (isTurkmen) "PDF, Word, Excel, surat ýa-da arhiw; her faýl 10 MB çenli, iň köp 5 faýl" else "PDF, Word, Excel, изображение или архив; каждый файл до 10 МБ, не более 5 файлов"

    /**
     * The limit of 5 files is literal text and matches the figure in hwFilesHint; both need
     * editing if the limit changes.
     */
    val hwFilesMax: String
        get() = if (isTurkmen) "Iň köp 5 faýl goşup bolýar" else "Можно прикрепить не более 5 файлов"

    // Parent portal
    val parentAccountEnabled: String
        get() = if (isTurkmen) "Ene-ata hasaby açyldy" else "Аккаунт родителя включён"

    val parentAccountDisabled: String
        get() = if (isTurkmen) "Ene-ata hasaby ýapyldy" else "Аккаунт родителя отключён"

    /**
     * The failure text for switching a parent account on or off; parentAccountEnabled and
     * parentAccountDisabled are the two success texts.
     */
    val parentAccountToggleFailed: String
        get() = if (isTurkmen) "Ene-ata hasabyny üýtgedip bolmady" else "Не удалось изменить аккаунт родителя"

    val dcoinTitle: String
        get() = if (isTurkmen) "Dcoin" else "Dcoin"

    val noStudent: String
        get() = if (isTurkmen) "Okuwçy ýok" else "Нет ученика"

    val parentNoChild: String
        get() = if (isTurkmen) "Hasabyňyza entek çaga baglanmadyk" else "К вашему аккаунту пока не привязан ребёнок"

    /**
     * Same text as dcoinBalance in both languages but a separate value.
     */
    val dcoinBalanceTitle: String
        get() = if (isTurkmen) "Dcoin balansy" else "Баланс Dcoin"

    val dcoinRanking: String
        get() = if (isTurkmen) "Reýting" else "Рейтинг"

    val noDcoinHistoryYet: String
        get() = if (isTurkmen) "Dcoin taryhy entek ýok" else "Истории Dcoin пока нет"

    val past: String
        get() = if (isTurkmen) "Geçdi" else "Прошло"

    val navDcoin: String
        get() = if (isTurkmen) "Dcoin" else "Dcoin"

    val noPurchasesYet: String
        get() = if (isTurkmen) "Entek satyn alyş ýok" else "Покупок пока нет"

    val qrCodeShort: String
        get() = if (isTurkmen) "QR kod" else "QR-код"

    val transferShort: String
        get() = if (isTurkmen) "Geçir" else "Перевести"

    val photoSaved: String
        get() = if (isTurkmen) "Surat ýatda saklandy" else "Фото сохранено"

    /**
     * The id is inserted as given; the Russian text puts the id label in a different word order
     * from the Turkmen.
     */
    fun studentIdBadge(id: String): String =
        if (isTurkmen) "Okuwçy ID: $id" else "ID ученика: $id"

    fun bornOn(date: String): String =
        if (isTurkmen) "Doglan senesi: $date" else "Дата рождения: $date"

    val navProfile: String
        get() = if (isTurkmen) "Profil" else "Профиль"

    val msgNoChildren: String
        get() = if (isTurkmen) "Bellige alnan çagaňyz ýok" else "У вас нет зарегистрированных детей"

    val bookSubmitting: String
        get() = if (isTurkmen) "Ýazylýar..." else "Запись..."

    val pleaseWait: String
        get() = if (isTurkmen) "Garaşyň..." else "Подождите..."

    val bookNow: String
        get() = if (isTurkmen) "Ýazyl" else "Записаться"

    // Reports
    val noDataKu: String
        get() = if (isTurkmen) "Maglumat ýok" else "Нет данных"

    // Student portal
    val myPremiumBalance: String
        get() = if (isTurkmen) "Premium balansym" else "Мой премиум-баланс"

    val vendingQrHintShort: String
        get() = if (isTurkmen) "Satyn almak üçin QR kody awtomata okadyň" else "Для покупки отсканируйте QR-код в автомате"

    val roleStudent: String
        get() = if (isTurkmen) "Okuwçy" else "Ученик"

    val photoWaitsApproval: String
        get() = if (isTurkmen) "Surat tassyklanmaga garaşýar" else "Фото ожидает подтверждения"

    /**
     * A null reason gives the bare text with no colon. Any non-null reason, even an empty one,
     * adds ": " and the reason. Example: "blurry" gives "Фото отклонено: blurry", while "" gives
     * "Фото отклонено: ".
     */
    fun photoRejected(reason: String?): String =
        if (isTurkmen) "Surat ret edildi${reason?.let { ": $it" }.orEmpty()}" else "Фото отклонено${reason?.let { ": $it" }.orEmpty()}"

    val hwSubmittedMsg: String
        get() = if (isTurkmen) "Öý işi tabşyryldy" else "Домашнее задание сдано"

    val myCourses: String
        get() = if (isTurkmen) "Kurslarym" else "Мои курсы"

    val homeworkTab: String
        get() = if (isTurkmen) "Öý işi" else "Домашнее задание"

    val noClassesYet: String
        get() = if (isTurkmen) "Entek topar ýok" else "Групп пока нет"

    val hwNone: String
        get() = if (isTurkmen) "Öý işi ýok" else "Домашних заданий нет"

    /**
     * Label and name joined with a colon; teacherBadge uses a middle dot instead and teacherLabel
     * is the label alone.
     */
    fun teacherIs(name: String): String =
        if (isTurkmen) "Mugallym: $name" else "Учитель: $name"

    val hwAll: String
        get() = if (isTurkmen) "Ählisi" else "Все"

    /**
     * hwKind returns this text for the kind code "home", so editing it also changes how that kind
     * is shown.
     */
    val hwHome: String
        get() = if (isTurkmen) "Öý işi" else "Домашнее"

    /**
     * hwKind returns this text for the kind code "extra".
     */
    val hwExtra: String
        get() = if (isTurkmen) "Goşmaça" else "Дополнительное"

    val hwTeacherFiles: String
        get() = if (isTurkmen) "Mugallymyň faýllary" else "Файлы учителя"

    /**
     * hwGiven and hwDue take an already formatted date string; no date parsing or formatting
     * happens here.
     */
    fun hwGiven(date: String): String =
        if (isTurkmen) "Berlen: $date" else "Выдано: $date"

    fun hwDue(date: String): String =
        if (isTurkmen) "Möhleti: $date" else "Срок: $date"

    /**
     * The reward is an Int, printed with the DC unit appended; hwAcceptedResult shows the same
     * unit with a plus sign.
     */
    fun hwReward(dc: Int): String =
        if (isTurkmen) "Sylag: $dc DC" else "Награда: $dc DC"

    /**
     * hwStatus reuses this text for the status "submitted", so the two places always show the same
     * wording.
     */
    val hwWaitingCheck: String
        get() = if (isTurkmen) "Barlanmaga garaşýar" else "Ожидает проверки"

    val hwResubmit: String
        get() = if (isTurkmen) "Täzeden tabşyr" else "Сдать заново"

    val hwSubmit: String
        get() = if (isTurkmen) "Tabşyr" else "Сдать"

    // Students (admin)
    val bulkPasswordSmsDesc: String
        get() = if (isTurkmen) "Saýlanan tapgyryň ýa-da synpyň okuwçylaryna täze parol SMS bilen iberiler." else "Ученикам выбранного этапа или класса новый пароль будет отправлен по SMS."

    /**
     * stage and classLabel are the selector labels for the bulk password SMS form described by
     * bulkPasswordSmsDesc.
     */
    val stage: String
        get() = if (isTurkmen) "Tapgyr" else "Этап"

    val classLabel: String
        get() = if (isTurkmen) "Synp" else "Класс"

    val includeMyPhone: String
        get() = if (isTurkmen) "Meniň belgime hem iber" else "Отправить и на мой номер"

    val customMessage: String
        get() = if (isTurkmen) "Goşmaça habar" else "Дополнительное сообщение"

    /**
     * The text says the messages were queued, not delivered; fmtAttempted and fmtSucceeded report
     * the counts separately.
     */
    val smsSentSuccess: String
        get() = if (isTurkmen) "SMS nobata goşuldy" else "SMS поставлены в очередь"

    /**
     * Both counters print the number as given after a fixed label.
     */
    fun fmtAttempted(n: Int): String =
        if (isTurkmen) "Synanyşyldy: $n" else "Попыток: $n"

    fun fmtSucceeded(n: Int): String =
        if (isTurkmen) "Üstünlikli: $n" else "Успешно: $n"

    // Teacher portal
    val giveDcoinTitle: String
        get() = if (isTurkmen) "Dcoin bermek" else "Выдать Dcoin"

    /**
     * Label and name joined by a middle dot in both languages.
     */
    fun teacherBadge(name: String): String =
        if (isTurkmen) "Mugallym · $name" else "Учитель · $name"

    val myDcoinBalance: String
        get() = if (isTurkmen) "Dcoin balansym" else "Мой баланс Dcoin"

    /**
     * The plus sign and the typographic minus sign are part of the template, so callers pass
     * unsigned amounts. Example: given "12" and taken "3" give "+12 DC" and "−3 DC"; passing "-3"
     * would show both signs.
     */
    fun weekDcoin(given: String, taken: String): String =
        if (isTurkmen) "Şu hepde: +$given DC berildi, −$taken DC alyndy" else "На этой неделе: выдано +$given DC, снято −$taken DC"

    val giveTab: String
        get() = if (isTurkmen) "Bermek" else "Выдать"

    val historyTab: String
        get() = if (isTurkmen) "Taryh" else "История"

    val campTab: String
        get() = if (isTurkmen) "Tomusky lager" else "Летний лагерь"

    val navMarket: String
        get() = if (isTurkmen) "Market" else "Маркет"

    fun teacherIdBadge(code: String): String =
        if (isTurkmen) "Mugallym ID: $code" else "ID учителя: $code"

    val nextLesson: String
        get() = if (isTurkmen) "Indiki sapak" else "Следующий урок"

    val noGroupsYet: String
        get() = if (isTurkmen) "Entek topar ýok" else "Групп пока нет"

    val myGroups: String
        get() = if (isTurkmen) "Toparlarym" else "Мои группы"

    val hwDelete: String
        get() = if (isTurkmen) "Öý işini poz" else "Удалить задание"

    val hwSent: String
        get() = if (isTurkmen) "Öý işi iberildi" else "Задание отправлено"

    /**
     * A partial-success text, shown when the homework was sent but some files were not; hwSent is
     * the full-success text.
     */
    val hwFilesFailed: String
        get() = if (isTurkmen) "Öý işi iberildi, ýöne käbir faýllar ýüklenmedi" else "Задание отправлено, но некоторые файлы не загрузились"

    /**
     * Counts students; the number is printed as given.
     */
    fun dcoinDoneFor(n: Int): String =
        if (isTurkmen) "$n okuwça Dcoin berildi" else "Dcoin начислены $n ученикам"

    val hwFileDeleted: String
        get() = if (isTurkmen) "Faýl pozuldy" else "Файл удалён"

    val hwFilesAdded: String
        get() = if (isTurkmen) "Faýllar goşuldy" else "Файлы добавлены"

    val attendanceSaved: String
        get() = if (isTurkmen) "Gatnaşyk ýatda saklandy" else "Посещаемость сохранена"

    val teacherPanel: String
        get() = if (isTurkmen) "Mugallym paneli" else "Панель учителя"

    val give: String
        get() = if (isTurkmen) "Bermek" else "Выдать"

    val history: String
        get() = if (isTurkmen) "Taryh" else "История"

    val historyEmpty: String
        get() = if (isTurkmen) "Taryh boş" else "История пуста"

    /**
     * The step numbers 1 and 2 are literal in this text and in reasonStep, so adding a step means
     * renumbering these strings by hand.
     */
    fun pickStudentsStep(n: Int): String =
        if (isTurkmen) "1. Okuwçylary saýlaň (saýlanan: $n)" else "1. Выберите учеников (выбрано: $n)"

    val clearSelection: String
        get() = if (isTurkmen) "Saýlanany aýyr" else "Снять выбор"

    val selectAll: String
        get() = if (isTurkmen) "Ählisini saýla" else "Выбрать всех"

    val noStudents: String
        get() = if (isTurkmen) "Okuwçy ýok" else "Нет учеников"

    val reasonStep: String
        get() = if (isTurkmen) "2. Sebäbi saýlaň" else "2. Выберите причину"

    val noReasons: String
        get() = if (isTurkmen) "Sebäp ýok" else "Нет причин"

    val pickStudentFirst: String
        get() = if (isTurkmen) "Ilki okuwçy saýlaň" else "Сначала выберите ученика"

    val pickReasonFirst: String
        get() = if (isTurkmen) "Ilki sebäp saýlaň" else "Сначала выберите причину"

    /**
     * The amount is a preformatted string and the count an Int. Turkmen puts the count first,
     * Russian the amount; giveDcoinTo uses the same argument order.
     */
    fun takeDcoinFrom(amount: String, n: Int): String =
        if (isTurkmen) "$n okuwçydan $amount DC al" else "Снять $amount DC у $n учеников"

    fun giveDcoinTo(amount: String, n: Int): String =
        if (isTurkmen) "$n okuwça $amount DC ber" else "Выдать $amount DC $n ученикам"

    val events: String
        get() = if (isTurkmen) "Çäreler" else "Мероприятия"

    fun notifyGroupsDone(n: Int): String =
        if (isTurkmen) "Toparlara habar berildi ($n)" else "Группы оповещены ($n)"

    val notifyGroups: String
        get() = if (isTurkmen) "Toparlara habar ber" else "Оповестить группы"

    val studentsBookedCamp: String
        get() = if (isTurkmen) "Okuwçylaryňyz ýazyldy" else "Ваших учеников записано"

    val campStarts: String
        get() = if (isTurkmen) "Başlaýar" else "Начало"

    val campJoinedAsTeacher: String
        get() = if (isTurkmen) "Mugallym hökmünde gatnaşýarsyňyz" else "Вы участвуете как учитель"

    val campJoinAsTeacher: String
        get() = if (isTurkmen) "Mugallym hökmünde gatnaş" else "Участвовать как учитель"

    val notifyGroupsConfirm: String
        get() = if (isTurkmen) "Toparlaryňyzdaky okuwçylara we ene-atalara bu çäre barada habar iberilsinmi?" else "Отправить ученикам и родителям ваших групп сообщение об этом мероприятии?"

    val send: String
        get() = if (isTurkmen) "Iber" else "Отправить"

    val myStudentsRegistered: String
        get() = if (isTurkmen) "Ýazylan okuwçylarym" else "Мои записавшиеся ученики"

    fun totalRegistered(n: Int): String =
        if (isTurkmen) "Jemi ýazylan: $n" else "Всего записано: $n"

    val attendanceAfterEvent: String
        get() = if (isTurkmen) "Gatnaşygy çäreden soň bellemek bolýar" else "Посещаемость можно отметить после мероприятия"

    /**
     * The names arrive as one already-joined string; the two counts are printed as given after
     * fixed labels.
     */
    fun attendanceMarkedBy(names: String, marked: Int, missed: Int): String =
        if (isTurkmen) "Bellän: $names · geldi $marked, gelmedi $missed" else "Отметил(а): $names · пришли $marked, не пришли $missed"

    val markAttendanceHint: String
        get() = if (isTurkmen) "Her okuwçy üçin geldi ýa-da gelmedi belläň" else "Отметьте для каждого ученика, пришёл он или нет"

    val cameShort: String
        get() = if (isTurkmen) "Geldi" else "Пришёл"

    val missedShort: String
        get() = if (isTurkmen) "Gelmedi" else "Не пришёл"

    val regShort: String
        get() = if (isTurkmen) "Ýazyldy" else "Записан"

    /**
     * As in weekDcoin, the plus and minus signs are in the template, so award and fine are passed
     * without signs.
     */
    fun dcoinForAll(award: String, fine: String): String =
        if (isTurkmen) "Ählisine Dcoin: gelenlere +$award, gelmedikleriň −$fine" else "Dcoin всем: пришедшим +$award, не пришедшим −$fine"

    val dcoinForAllDone: String
        get() = if (isTurkmen) "Dcoin ählisine berildi" else "Dcoin начислены всем"

    val schoolMarket: String
        get() = if (isTurkmen) "Mekdep marketi" else "Школьный маркет"

    val purchaseHistory: String
        get() = if (isTurkmen) "Satyn alyş taryhy" else "История покупок"

    val portalNoTransactions: String
        get() = if (isTurkmen) "Amal ýok" else "Операций нет"

    val roleTeacher: String
        get() = if (isTurkmen) "Mugallym" else "Учитель"

    val profile: String
        get() = if (isTurkmen) "Profil" else "Профиль"

    val classesFull: String
        get() = if (isTurkmen) "Toparlar we sapaklar" else "Группы и уроки"

    val mySchedule: String
        get() = if (isTurkmen) "Sapak tertibim" else "Моё расписание"

    /**
     * Turkmen puts the number before the noun, Russian after a label and colon.
     */
    fun studentsN(n: Int): String =
        if (isTurkmen) "$n okuwçy" else "Учеников: $n"

    val todayWord: String
        get() = if (isTurkmen) "Şu gün" else "Сегодня"

    val hwKindLabel: String
        get() = if (isTurkmen) "Görnüşi" else "Тип"

    val hwTitleLabel: String
        get() = if (isTurkmen) "Ady" else "Название"

    val hwTitleHint: String
        get() = if (isTurkmen) "Mysal üçin: 5-nji sapagyň gönükmeleri" else "Например: упражнения к уроку 5"

    val hwTextLabel: String
        get() = if (isTurkmen) "Tabşyryk" else "Задание"

    val hwTextHint: String
        get() = if (isTurkmen) "Näme etmelidigini ýazyň" else "Опишите, что нужно сделать"

    val hwDueLabel: String
        get() = if (isTurkmen) "Möhleti" else "Срок"

    val hwRewardLabel: String
        get() = if (isTurkmen) "Sylag (DC)" else "Награда (DC)"

    val hwAddFiles: String
        get() = if (isTurkmen) "Faýl goş" else "Добавить файлы"

    val hwSend: String
        get() = if (isTurkmen) "Öý işini iber" else "Отправить задание"

    val hwNeedsCheck: String
        get() = if (isTurkmen) "Barlamaly" else "Нужно проверить"

    val hwChecked: String
        get() = if (isTurkmen) "Barlandy" else "Проверено"

    /**
     * Prints both numbers as "handedIn / total" with no check that the first is not larger than
     * the second.
     */
    fun hwHandedIn(handedIn: Int, total: Int): String =
        if (isTurkmen) "Tabşyrdy: $handedIn / $total" else "Сдали: $handedIn / $total"

    fun hwReviewed(n: Int): String =
        if (isTurkmen) "Barlanan: $n" else "Проверено: $n"

    val collapse: String
        get() = if (isTurkmen) "Gizle" else "Свернуть"

    /**
     * Puts the count in brackets after the action word.
     */
    fun hwCheckN(n: Int): String =
        if (isTurkmen) "Barla ($n)" else "Проверить ($n)"

    val hwSeeStudents: String
        get() = if (isTurkmen) "Okuwçylary gör" else "Посмотреть учеников"

    /**
     * hwStatus reuses this text for the status "returned".
     */
    val hwReturnedResult: String
        get() = if (isTurkmen) "Gaýtaryldy" else "Возвращено"

    /**
     * Shows the accepted state with the reward, for example 5 gives "Принято · +5 DC"; hwStatus
     * uses a separate plain text for "accepted".
     */
    fun hwAcceptedResult(dc: Int): String =
        if (isTurkmen) "Kabul edildi · +$dc DC" else "Принято · +$dc DC"

    val hwNotHandedIn: String
        get() = if (isTurkmen) "Tabşyrmady" else "Не сдал"

    val hwReturn: String
        get() = if (isTurkmen) "Gaýtar" else "Вернуть"

    val hwAccept: String
        get() = if (isTurkmen) "Kabul et" else "Принять"

    /**
     * The date string is inserted as given, after a today label.
     */
    fun todayDate(date: String): String =
        if (isTurkmen) "Şu gün: $date" else "Сегодня: $date"

    /**
     * Both counts are printed as given; the labels differ from present and absent, which are
     * separate attendance texts.
     */
    fun attSummary(present: Int, absent: Int): String =
        if (isTurkmen) "Geldi: $present · Gelmedi: $absent" else "Пришли: $present · Не пришли: $absent"

    val studentColumn: String
        get() = if (isTurkmen) "Okuwçy" else "Ученик"

    /**
     * Shows the lesson number as given, after the word for lesson.
     */
    fun lessonN(n: Int): String =
        if (isTurkmen) "Sapak $n" else "Урок $n"

    val markPresent: String
        get() = if (isTurkmen) "Geldi" else "Пришёл"

    val markAbsent: String
        get() = if (isTurkmen) "Gelmedi" else "Не пришёл"

    val attHint: String
        get() = if (isTurkmen) "Okuwçynyň adyna basyp, gatnaşygyny üýtgediň" else "Нажмите на имя ученика, чтобы изменить отметку"

    val saveAttendance: String
        get() = if (isTurkmen) "Gatnaşygy ýatda sakla" else "Сохранить посещаемость"

    val noExamsInGroup: String
        get() = if (isTurkmen) "Bu toparda synag ýok" else "В этой группе нет экзаменов"

    val addExam: String
        get() = if (isTurkmen) "Synag goş" else "Добавить экзамен"

    val examName: String
        get() = if (isTurkmen) "Synagyň ady" else "Название экзамена"

    /**
     * Only the notice text for a locked exam; whether scores can be edited is decided by the
     * calling screen.
     */
    val examLockedNote: String
        get() = if (isTurkmen) "Bu synag ýapyk: bahalary üýtgedip bolmaýar" else "Экзамен закрыт: оценки изменить нельзя"

    val scoreColumn: String
        get() = if (isTurkmen) "Baha" else "Оценка"

    val scoresSaved: String
        get() = if (isTurkmen) "Bahalar ýatda saklandy" else "Оценки сохранены"

    val saveScores: String
        get() = if (isTurkmen) "Bahalary ýatda sakla" else "Сохранить оценки"

    fun addHomeworkTo(name: String): String =
        if (isTurkmen) "Öý işi goş: $name" else "Добавить задание: $name"

    val hwDeleteConfirm: String
        get() = if (isTurkmen) "Bu öý işi we onuň faýllary pozulsynmy?" else "Удалить это задание вместе с файлами?"

    val hwNoneInGroup: String
        get() = if (isTurkmen) "Bu toparda öý işi ýok" else "В этой группе нет заданий"

    val studyTabTitle: String
        get() = if (isTurkmen) "Topar saýlanmadyk" else "Группа не выбрана"

    val studyTabHint: String
        get() = if (isTurkmen) "Gatnaşyk, synag we öý işi üçin toparyňyzy saýlaň" else "Выберите группу для посещаемости, экзаменов и заданий"

    val selectGroupForStudy: String
        get() = if (isTurkmen) "Topary saýlaň" else "Выберите группу"

    val attendanceTab: String
        get() = if (isTurkmen) "Gatnaşyk" else "Посещаемость"

    val examTab: String
        get() = if (isTurkmen) "Synag" else "Экзамен"

    /**
     * The same dash in both branches, the same character that invoiceStatus, paymentType and
     * premiumType return for missing values.
     */
    val dashPlaceholder: String
        get() = if (isTurkmen) "—" else "—"

    val subjectLabelFa: String
        get() = if (isTurkmen) "Ders" else "Предмет"

    val groupLabelFa: String
        get() = if (isTurkmen) "Topar" else "Группа"

    val studyPeriodLabel: String
        get() = if (isTurkmen) "Okuw döwri" else "Период обучения"

    val tomorrowWord: String
        get() = if (isTurkmen) "Ertir" else "Завтра"

    /**
     * The Russian version uses a shortened word with a full stop before the room; the room text is
     * inserted as given.
     */
    fun roomWord(room: String): String =
        if (isTurkmen) "Otag $room" else "Каб. $room"

    /** Homework kinds: "home" and "extra"; any other kind is shown as it is. */
    fun hwKind(kind: String): String = when (kind) {
        "home" -> hwHome
        "extra" -> hwExtra
        else -> kind
    }

    /** Homework statuses as the server sends them; an unknown status is shown as it is. */
    fun hwStatus(status: String): String = when (status) {
        "open" -> if (isTurkmen) "Berildi" else "Выдано"
        "submitted" -> hwWaitingCheck
        "returned" -> hwReturnedResult
        "accepted" -> if (isTurkmen) "Kabul edildi" else "Принято"
        "expired" -> if (isTurkmen) "Möhleti geçdi" else "Срок истёк"
        else -> status
    }

    /** Short weekday name, 1 = Monday … 7 = Sunday. */
    fun weekdayShort(day: Int): String =
        (if (isTurkmen) listOf("Duş", "Siş", "Çar", "Pen", "Ann", "Şen", "Ýek") else listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"))
            .getOrElse(day - 1) { "" }

    // Dcoin ranking panel
    val rankingGroup: String
        get() = if (isTurkmen) "Topar" else "Группа"

    val rankingCentre: String
        get() = if (isTurkmen) "Merkez boýunça" else "По центру"

    /**
     * Place and total are printed as given; Russian joins them with a word, Turkmen with a slash.
     */
    fun rankingPlace(place: Int, total: Int): String =
        if (isTurkmen) "Ýeriň: $place / $total" else "Ваше место: $place из $total"

    /**
     * The amount arrives as a preformatted string; DC is appended here.
     */
    fun rankingToNext(amount: String): String =
        if (isTurkmen) "Indiki ýere çenli: $amount DC" else "До следующего места: $amount DC"
}
