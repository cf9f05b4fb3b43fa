INSERT INTO bt_public_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(1, 'Sodium chloride', 'NaCl', 58.44, 1, 'PC-1001', 'https://shop.chemvendor.example/product/PC-1001?utm_source=benchtools&utm_medium=ios'),
(2, 'Potassium chloride', 'KCl', 74.55, 1, 'PC-1002', 'https://shop.chemvendor.example/product/PC-1002?utm_source=benchtools&utm_medium=ios'),
(3, 'Tris base', 'NH2C(CH2OH)3', 121.14, 1, 'PC-1003', 'https://shop.chemvendor.example/product/PC-1003?utm_source=benchtools&utm_medium=ios'),
(4, 'D-Glucose', 'C6H12O6', 180.16, 1, NULL, NULL),
(5, 'Glycine', 'NH2CH2COOH', 75.07, 1, NULL, NULL),
(6, 'Sodium dodecyl sulfate', 'CH3(CH2)11OSO3Na', 288.38, 1, 'PC-1006', 'https://shop.chemvendor.example/product/PC-1006?utm_source=benchtools&utm_medium=ios'),
(7, 'HEPES', 'C8H18N2O4S', 238.30, 1, NULL, NULL),
(8, 'Sucrose', 'C12H22O11', 342.30, 1, NULL, NULL)
